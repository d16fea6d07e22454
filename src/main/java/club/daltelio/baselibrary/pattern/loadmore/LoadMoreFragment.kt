/*
 * Fragment host for the paged list pattern, mirroring LoadMoreActivity: view callbacks go to
 * LoadMoreHost.LoadMoreHelper, and the subclass supplies the adapter plus the layout, list and
 * loading view.
 */
package club.daltelio.baselibrary.pattern.loadmore

import android.support.annotation.CallSuper
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter

/**
 * 在实现了[LoadMoreContract.LoadMorePresenter]和[LoadMoreContract.LoadMoreView]后，可以迅速构建一个下拉刷新/上拉加载列表。
 * 该Fragment采取了大量默认实现。
 *
 * @see LoadMoreActivity
 */
abstract class LoadMoreFragment<TItemData : Any> : BaseMvpFragment2<LoadMoreContract.LoadMorePresenter<TItemData>>(),
    LoadMoreHost<TItemData> {

    private var mAdapter: BaseItemAdapter<TItemData>? = null

    override fun showLoadMore() = LoadMoreHost.LoadMoreHelper.enableLoadMore(this)
    override fun hideLoadMore() = LoadMoreHost.LoadMoreHelper.disableLoadMore(this)
    override fun enableRefresh() = LoadMoreHost.LoadMoreHelper.enableRefresh(this)
    override fun setData(data: List<TItemData>) = LoadMoreHost.LoadMoreHelper.setData(this, data)
    override fun disableRefresh() = LoadMoreHost.LoadMoreHelper.disableRefresh(this)
    override fun addData(data: List<TItemData>) = LoadMoreHost.LoadMoreHelper.addData(this, data)

    /**
     * 返回一个默认的adapter，这里返回后可能会被覆写，所以不要返回外部单例
     */
    abstract fun createAdapter(): BaseItemAdapter<TItemData>
    /**
     * Lazily built and cached, so setData and addData work on one adapter for the fragment's
     * lifetime.
     */
    override val adapter: BaseItemAdapter<TItemData>
        get() {
            return mAdapter ?: createAdapter().also { mAdapter = it }
        }

    /**
     * Subclasses that override this must call super, or the pull gestures never reach the
     * presenter.
     */
    @CallSuper
    override fun initData() {
        LoadMoreHost.LoadMoreHelper.bindRefreshListener(this)
    }

    /**
     * Starts the first load through presenter.onRefresh, which makes the presenter call onReload
     * and show the loading view.
     */
    @CallSuper
    override fun initListeners() {
        LoadMoreHost.LoadMoreHelper.triggerRefresh(this)
    }

    override fun onReload() {
        LoadMoreHost.LoadMoreHelper.showLoading(this)
    }

    override fun onPageLoaded() {
        LoadMoreHost.LoadMoreHelper.hideLoading(this)
    }
}
