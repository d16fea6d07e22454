/*
 * Declares the review list's presenter and view pair: the presenter reloads from the first page or
 * fetches the next page, and the view shows either reviews or an empty state.
 */
package club.daltelio.ui.sns.review

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.review.model.TopicReview

interface ReviewContract {
    interface ReviewPresenter : BaseContract.Presenter<ReviewView> {
        fun refresh()

        fun loadMore()
    }

    interface ReviewView : FragmentMvpView<ReviewPresenter> {

        fun showReviews(reviews: MutableList<TopicReview>)

        fun showEmptyState()
    }

}
