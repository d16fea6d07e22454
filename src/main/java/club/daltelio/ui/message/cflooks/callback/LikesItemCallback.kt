/*
 * Extends the item click listener for like-notification rows with separate handlers for taps on a
 * row's note and on its user.
 */
package club.daltelio.ui.message.cflooks.callback

import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

interface LikesItemCallback : OnItemViewClickListener<SnsMessageLikesModel> {
    fun onNoteClick(note: SnsNote)
    fun onUserClick(user: SnsUser)
}
