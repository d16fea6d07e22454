/*
 * Builds a ReplyDialogFragment with its arguments. It returns null when there is neither a note id
 * nor a review, since nothing could be posted.
 */
package club.daltelio.ui.sns.review.reply

import android.os.Bundle
import club.daltelio.ui.sns.review.model.TopicReview

fun newInstance(noteId: Long = 0, noteUserId: Long, review: TopicReview? = null): ReplyDialogFragment? {
    if (noteId == 0L && review == null) return null

    return ReplyDialogFragment().apply {
        val b = Bundle()
        b.putLong(ReplyDialogFragment.NOTE_ID, noteId)
        b.putLong(ReplyDialogFragment.NOTE_USER_ID, noteUserId)
        if (review != null) {
            b.putParcelable(ReplyDialogFragment.REVIEW_KEY, review)
        }

        arguments = b
    }
}
