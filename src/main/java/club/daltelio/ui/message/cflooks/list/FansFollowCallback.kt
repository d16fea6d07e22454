/*
 * Receives the result of a follow action and shows the matching button in the row it was built
 * with. Following shows the unfollow text, not following shows the follow text, and the other one
 * is hidden with GONE.
 */
package club.daltelio.ui.message.cflooks.list

import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.ui.sns.action.FollowAction

class FansFollowCallback(val itemView: View) : FollowAction.FollowCallback {

    override fun followChanged(isFollow: Boolean) {
        if (isFollow) {
            itemView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.VISIBLE
        }
    }

    override fun followFailed(e: Throwable) {

    }
}
