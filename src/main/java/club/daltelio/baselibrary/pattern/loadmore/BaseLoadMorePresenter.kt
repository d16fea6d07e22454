/*
 * Drives a paged list: onRefresh restarts at page 1 and onLoadMore advances a page, and both then
 * call the subclass's requestPage, whose result is meant to come back through LoadMoreObserver. On
 * success the list is replaced on page 1 and appended to on later pages. On failure the page
 * number is rolled back. The firstPage flag covers the initial load: it shows the loading view,
 * later hides it, and skips gesture toggling meanwhile.
 */
package club.daltelio.baselibrary.pattern.loadmore

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.rx.SimpleResponseObserver
import club.daltelio.baselibrary.utils.ToastUtils
import io.reactivex.Observable

@Suppress("UNCHECKED_CAST")
abstract class BaseLoadMorePresenter<T : Any>(v: LoadMoreContract.LoadMoreView<T>) :
    BasePresenter<LoadMoreContract.LoadMoreView<T>>(v),
    LoadMoreContract.LoadMorePresenter<T> {

    /**
     * 1-based page number that requestPage reads to build its request; only this class changes it.
     */
    protected var page = 1
        private set
    private var firstPage = true

    override fun onRefresh() {
        if (firstPage) view.onReload()
        page = 1
        requestPage()
    }

    override fun onLoadMore() {
        page++
        requestPage()
    }

    abstract fun requestPage()

    fun handleData(data: List<T>?) {
        if (data != null) {
            if (page == 1) {
                view.setData(data)
            } else {
                view.addData(data)
            }
        }
    }

    fun handleError(message: String) {
        ToastUtils.showToast(message)
        // Computed before the rollback below. A failed page 2 gives false and hides load more,
        // while a failed page 1 gives true and disables refresh.
        val refreshing = page == 1
        // 加载失败，页数回退
        if (page > 1) {
            page--
        }
        if (!firstPage) {
            if (refreshing) {
                view.disableRefresh()
            } else {
                view.hideLoadMore()
            }
        }
    }

    private fun dispatchData(list: List<T>?) {
        handleData(list)
        // The gesture is re-enabled even when the data is null. During the first load nothing is
        // toggled.
        if (!firstPage) {
            if (page == 1) {
                view.enableRefresh()
            } else {
                view.showLoadMore()
            }
        }
    }

    inner class LoadMoreObserver : SimpleResponseObserver<List<T>>() {
        override fun onSuccess(data: List<T>?) {
            dispatchData(data)
        }

        override fun showError(message: String) {
            handleError(message)
        }

        override fun onFinish() {
            super.onFinish()
            if (firstPage) {
                firstPage = false
                view.onPageLoaded()
            }
        }
    }

    /**
     * Casts the body to O, maps it, and writes the list back into the same response object, so the
     * returned Observable emits that object retyped.
     */
    fun <O> Observable<BaseResponse<O>>.mapResponse(mapper: (O) -> List<T>?): Observable<BaseResponse<List<T>>> {
        return map { response ->
            // the body is replaced in place by the mapped list
            val body = mapper(response.body as O)
            (response as BaseResponse<List<T>?>).body = body
            response as BaseResponse<List<T>>
        }
    }
}
