/*
 * Defines the presenter and view interfaces for the profile screen. The presenter loads the user
 * and makes follow requests that report back through a FollowAction.FollowCallback. The view also
 * acts as a LoginRequester. It shows the user and header, errors, toasts and refresh state, and
 * the child note lists call it for deleted notes and list refreshes.
 */
package club.daltelio.ui.sns.profile.contract

import android.app.Activity
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

interface ProfileContract {

    interface ProfilePresenter : BaseContract.Presenter<ProfileView> {
        fun loadUser()
        fun followUser(
            activity: Activity,
            user: SnsUser,
            follow: Boolean,
            callback: FollowAction.FollowCallback
        )
    }

    interface ProfileView : FragmentMvpView<ProfilePresenter>, LoginRequester {
        fun showUser(user: SnsUser)
        fun showUserHeader(user: SnsUser)
        fun showError(err: String?)
        fun setRefreshing(refresh: Boolean)
        fun showToast(message: String)
        fun applyStatusBarStyle(): Long
        fun onUserFollowed(user: SnsUser)
        fun onNoteDeleted(note: SnsNote)
        fun hideProgress()
        fun refreshList()
        fun showUserProfile(user: SnsUser)
        fun requestFollow(user: SnsUser, b: Boolean, followCallback: FollowAction.FollowCallback)
    }

}
