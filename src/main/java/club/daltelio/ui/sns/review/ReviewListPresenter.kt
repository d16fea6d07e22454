/*
 * Loads one topic's reviews page by page and hands the view a flat list in which each top-level
 * review is followed by its replies. refresh and loadMore only set the shared pageNo before
 * calling loadReviews, which sends the page request while a loading view is shown. Replies are
 * flagged isSubReview and linked to their parent when they arrive, and the adapter's delegates and
 * delete handling rely on this. A failed later page rolls pageNo back and shows the error as a
 * toast.
 */
package club.daltelio.ui.sns.review

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.SimpleResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.sns.review.model.GetReviewParams
import club.daltelio.ui.sns.review.model.ReviewList
import club.daltelio.ui.sns.review.model.TopicReview

class ReviewListPresenter(
    view: ReviewContract.ReviewView,
    private val topicId: Long
) :
    BasePresenter<ReviewContract.ReviewView>(view),
    ReviewContract.ReviewPresenter {

    override fun refresh() {
        pageNo = 1
        loadReviews()
    }

    override fun loadMore() {
        pageNo++
        loadReviews()
    }

    /**
     * A failed request past page 1 undoes the increment in showError, so the next loadMore asks
     * for the same page again.
     */
    private var pageNo = 1

    private fun loadReviews() {

        val req = GetReviewParams(topicId).apply {
            this.pageNo = this@ReviewListPresenter.pageNo
        }
        RetrofitManager.getService(ReviewApi::class.java).getReviews(req)
            .compose((view as RxAppCompatActivity).bindToLifecycle())
            .withLoadingView(view)
            .subscribe(object : SimpleResponseObserver<ReviewList>() {

                override fun onSuccess(reviews: ReviewList?) {
                    // A null or empty page, including an empty later page, goes to showEmptyState
                    // rather than showReviews.
                    if (reviews == null || ListUtils.isEmpty(reviews.reviews)) {
                        view.showEmptyState()
                    } else {
                        // For example, A with replies a1 and a2, followed by B, becomes [A, a1,
                        // a2, B].
                        val items = ArrayList<TopicReview>()
                        reviews.reviews!!.forEach { review ->
                            items.add(review)
                            if (!review.subReviews.isNullOrEmpty()) {
                                review.subReviews?.forEach { sub ->
                                    sub.isSubReview = true
                                    sub.parentReview = review
                                    items.add(sub)
                                }
                            }
                        }
                        view.showReviews(items)
                    }
                }

                override fun showError(errorMsg: String) {
                    // Page 1 is never decremented, so pageNo stays at least 1.
                    if (pageNo > 1) {
                        pageNo--
                    }
                    ToastUtils.showToast(errorMsg)
                }

                override fun onFinish() {
                    super.onFinish()
                    // initOnce runs after every load, whether it succeeded or failed.
                    initOnce()
                }
            })
    }
}
