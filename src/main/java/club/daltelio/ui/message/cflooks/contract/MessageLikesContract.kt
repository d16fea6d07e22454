/*
 * Pairs a paged fragment view with its presenter for like notifications. The view exposes pageNo
 * and pageSize, and offers showLikes, showEmptyView and finishLoadMore for reporting a page, no
 * results, or the end of load-more.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel

class MessageLikesContract {

    interface View2 : FragmentMvpView<Presenter> {
        val pageNo: Int

        val pageSize: Int

        fun showEmptyView()

        fun finishLoadMore()

        fun showLikes(likes: List<SnsMessageLikesModel>)
    }

    interface Presenter : BaseContract.Presenter<View2> {
        fun loadLikes()
    }
}
