/*
 * Shows a follow result in the profile header. followChanged makes the follow container visible
 * and swaps which of the follow and unfollow labels is shown, using the same view IDs that
 * UserHeaderBinder sets up. UserHeaderBinder creates one of these for each follow request, around
 * its root view.
 */
package club.daltelio.ui.sns.profile.header

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.ui.sns.action.FollowAction

class FollowStatusListener(private val view: View) : FollowAction.FollowCallback {

    override fun followChanged(follow: Boolean) {
        view.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.VISIBLE
        if (follow) {
            //表示已经关注
            view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
            view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.VISIBLE
        } else {
            //表示取消关注
            view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
            view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.VISIBLE
        }
    }

    override fun followFailed(throwable: Throwable) {

    }
}
