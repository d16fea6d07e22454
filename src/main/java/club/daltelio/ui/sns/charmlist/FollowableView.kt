/*
 * Gives any holder with a follow button a shared follow flow. FollowHelper.followUser makes sure
 * the user is logged in, opening the login page if needed. It then calls the view's followUser,
 * which implementations send to toggleFollow. The result comes back through refreshFollowState,
 * and updateFollowVisibility shows or hides followView.
 */
package club.daltelio.ui.sns.charmlist

import android.app.Activity
import android.view.View
import android.widget.TextView
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.system.LoginRouter
import club.daltelio.ui.sns.action.FollowAction.FollowCallback
import club.daltelio.ui.sns.action.FollowHandler
import club.daltelio.ui.sns.profile.model.SnsUser

interface FollowableView {
    fun followUser(user: SnsUser)

    fun refreshFollowState(user: SnsUser)

    val followView: TextView

    object FollowHelper {
        fun followUser(view: FollowableView, user: SnsUser) {
            if (LoginSession.isLoggedIn) {
                view.followUser(user)
            } else {
                // The follow goes ahead only if the login callback reports success, and the same
                // user object is used.
                LoginRouter.openLoginPage(view.followView.context) {
                    if (it) {
                        view.followUser(user)
                    }
                }
            }
        }

        fun toggleFollow(view: FollowableView, user: SnsUser) {
            val context = view.followView.context
            // Asks for the opposite of the current state and flips the local flag only after the
            // server confirms. The context must be an Activity or the cast throws.
            FollowHandler(context as Activity).followUser(user, !user.isFollowingUser(), object : FollowCallback {
                override fun followChanged(followStatus: Boolean) {
                    user.toggleFollowStatus()
                    view.refreshFollowState(user)
                }


                override fun followFailed(throwable: Throwable) {
                    throwable.message?.let { ToastUtils.showToast(it) }
                }
            })
        }

        fun updateFollowVisibility(view: FollowableView, user: SnsUser) {
            val show = user.isSelf() || user.isFollowingUser()
            // Hidden for the current user and for users already followed, and visible otherwise.
            view.followView.visibility = if (show) View.GONE else View.VISIBLE
        }
    }
}
