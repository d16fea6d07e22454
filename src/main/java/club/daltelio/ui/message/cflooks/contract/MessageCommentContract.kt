/*
 * Pairs a paged fragment view with its presenter for comment-reply notifications. The view exposes
 * its paging position as pageNo and pageSize, and offers showComments, showEmptyView and
 * finishLoadMore for reporting a page, no results, or the end of load-more.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel

class MessageCommentContract {

    interface View2 : FragmentMvpView<Presenter> {
        val pageNo: Int

        val pageSize: Int

        fun showEmptyView()

        fun finishLoadMore()

        fun showComments(comments: List<SnsMessageCommentModel>)
    }

    interface Presenter : BaseContract.Presenter<View2> {
        fun loadComments()
    }
}
