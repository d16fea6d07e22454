/*
 * Pairs the paged list presenter, which reacts to the refresh and load-more gestures, with the
 * view calls it makes to toggle those gestures and to replace or append list data.
 */
package club.daltelio.baselibrary.pattern.loadmore

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView

interface LoadMoreContract {
    interface LoadMorePresenter<D> : BaseContract.Presenter<LoadMoreView<D>> {
        fun onRefresh()
        fun onLoadMore()
    }

    interface LoadMoreView<D> : FragmentMvpView<LoadMorePresenter<D>> {
        fun showLoadMore()
        fun hideLoadMore()
        fun enableRefresh()
        fun setData(data: List<D>)
        fun disableRefresh()
        fun addData(data: List<D>)
    }
}
