/*
 * Wraps one possibly null review, which ReplyPresenter unwraps after publishing.
 */
package club.daltelio.ui.sns.review.model

class ReviewWrapper(
    var review: TopicReview?
)
