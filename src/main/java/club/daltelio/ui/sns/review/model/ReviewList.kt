/*
 * Container for a nullable list of TopicReview entries.
 */
package club.daltelio.ui.sns.review.model

class ReviewList {
    var reviews: List<TopicReview>? = null
}
