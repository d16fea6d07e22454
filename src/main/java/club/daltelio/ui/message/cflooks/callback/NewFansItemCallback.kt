/*
 * Extends the item click listener for new-fan rows with a profile tap handler and a follow handler
 * that takes the wanted state and a FollowCallback.
 */
package club.daltelio.ui.message.cflooks.callback

import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.profile.model.SnsUser

interface NewFansItemCallback : OnItemViewClickListener<SnsUser> {
    fun onUserClick(user: SnsUser)
    fun onFollowClick(user: SnsUser, isFollow: Boolean, followCallback: FollowAction.FollowCallback)
}
