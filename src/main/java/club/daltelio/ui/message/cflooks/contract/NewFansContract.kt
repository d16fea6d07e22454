/*
 * Pairs a paged fragment view with its presenter for new followers. The view exposes pageNo and
 * pageSize and receives pages through showNewFans, while the presenter also handles follow
 * actions.
 */
package club.daltelio.ui.message.cflooks.contract

import android.app.Activity
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.profile.model.SnsUser

class NewFansContract {

    interface View2 : FragmentMvpView<Presenter> {
        val pageNo: Int

        val pageSize: Int

        fun showEmptyView()

        fun finishLoadMore()

        fun showNewFans(fans: List<SnsUser>)
    }

    interface Presenter : BaseContract.Presenter<View2> {
        fun loadNewFans()

        /**
         * Takes the same user, state and FollowCallback as NewFansItemCallback.onFollowClick, plus
         * the Activity the action runs in.
         */
        fun followUser(activity: Activity, user: SnsUser, isFollow: Boolean, followCallback: FollowAction.FollowCallback)
    }
}
