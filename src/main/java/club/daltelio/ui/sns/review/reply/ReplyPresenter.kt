/*
 * Turns a post from the reply dialog into a publish request and reports the returned review or the
 * error back to the view.
 */
package club.daltelio.ui.sns.review.reply

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.view.RxDialogFragment
import club.daltelio.ui.sns.review.ReviewApi
import club.daltelio.ui.sns.review.model.PublishReviewParams
import club.daltelio.ui.sns.review.model.ReviewWrapper
import com.trello.rxlifecycle2.android.FragmentEvent

class ReplyPresenter(view: ReplyContract.View2) : BasePresenter<ReplyContract.View2>(view), ReplyContract.Presenter {
    override fun publishReview2(content: String, noteId: Long, replyReviewId: Long) {
        // With both ids zero there is no target, so nothing is sent and the view gets no callback.
        if (noteId == 0L && replyReviewId == 0L) return

        val params = PublishReviewParams(content)
        // Only nonzero ids are set; e.g. noteId 0, replyReviewId 7 sends only replyReviewId.
        if (noteId != 0L) {
            params.noteId = noteId
        }
        if (replyReviewId != 0L) {
            params.replyReviewId = replyReviewId
        }
        // Requires the view to be an RxDialogFragment; binding to DESTROY ends the stream so
        // callbacks stop after destruction.
        RetrofitManager.getService(ReviewApi::class.java).publishReview(params).compose((view as RxDialogFragment).bindUntilEvent(FragmentEvent.DESTROY)).subscribe(object: ResponseObserver<ReviewWrapper>() {
            override fun onSuccess(result: ReviewWrapper?) {
                view.onPublished(result?.review)
            }

            override fun showError(message: String) {
                view.onError(message)
            }

        })
    }
}
