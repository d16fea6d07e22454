/*
 * Declares a follow or unfollow operation on a user that reports back through FollowCallback, with
 * either the requested state or the error.
 */
package club.daltelio.ui.sns.action

import club.daltelio.ui.sns.profile.model.SnsUser

interface FollowAction {
  interface FollowCallback {
    fun followChanged(follow: Boolean)
    fun followFailed(e: Throwable)
  }

  fun followUser(user: SnsUser, follow: Boolean, callback: FollowCallback?)
}
