/*
 * Extends the item click listener for comment-reply rows with separate handlers for taps on a
 * row's note and on its user.
 */
package club.daltelio.ui.message.cflooks.callback

import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

interface CommentItemCallback : OnItemViewClickListener<SnsMessageCommentModel> {
    fun onNoteClick(note: SnsNote)
    fun onUserClick(user: SnsUser)
}
