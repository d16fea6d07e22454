/*
 * MVP contract for replying: publishReview2 sends a review, and the view receives either the
 * published review, which may be null, or an error message.
 */
package club.daltelio.ui.sns.review.reply

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.review.model.TopicReview

interface ReplyContract {

    interface View2 : FragmentMvpView<Presenter> {
        fun onPublished(review: TopicReview?)

        fun onError(message: String)
    }

    interface Presenter : club.daltelio.baselibrary.presenter.Presenter<View2> {
        fun publishReview2(content: String, noteId: Long, replyReviewId: Long)
    }
}
