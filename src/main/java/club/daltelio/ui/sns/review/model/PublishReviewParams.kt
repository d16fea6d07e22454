/*
 * Request body for posting a review; unset ids stay null.
 */
package club.daltelio.ui.sns.review.model

class PublishReviewParams(val content: String)  {
    var noteId: Long? = null
    var replyReviewId: Long? = null
}
