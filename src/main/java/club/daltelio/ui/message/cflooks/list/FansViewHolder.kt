/*
 * Binds a new-follower row from an SnsUser: avatar, a message naming the user with the name
 * coloured, a relative follow time, and follow or unfollow buttons. Clicks go to the holder's
 * listener, which must be a NewFansItemCallback. A follow click also hands it a FansFollowCallback
 * for this row, so the buttons can switch once the action reports back.
 */
package club.daltelio.ui.message.cflooks.list

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.DateUtils
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.callback.NewFansItemCallback
import club.daltelio.ui.sns.profile.model.SnsUser

class FansViewHolder(parent: ViewGroup) :
        BaseViewHolder<SnsUser>(parent, R.layout.cflooks_message_new_fans_item) {

    override fun bindData(data: SnsUser) {
        this.bindUser(data)
    }

    fun bindUser(data: SnsUser) {
        val view = this.itemView
        super.bindData(data)

        val uid = data.uid
        val avatar = data.avatar
        val userName = data.userName
        val following = data.isFollowing
        val followTime = data.followTime

        view.findViewById<RoundAvatarView>(R.id.avatar).setAvatar(avatar, userName)

        // The name is formatted into the string resource and then found again in the result, so
        // only that part gets the darker colour. For example, if the text were "Ann started
        // following you", the range is 0 to 3. A null name becomes an empty tag, which gives an
        // empty range at 0.
        val txt = view.context.resources.getString(R.string.started_following_you, userName)
        val strTag = userName ?: ""
        val range = TagRanges.rangeOf(strTag, txt)

        val spannableString = SpannableString(txt)
        val color = view.context.resources.getColor(R.color.color_333333)
        spannableString.setSpan(ForegroundColorSpan(color), range.start, range.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.cflooks_mesage_new_fans_item_name_and_other).text = spannableString

        val timeStamp = followTime
        // A missing follow time leaves the label empty rather than keeping an older row's text.
        val timeText =
                if (timeStamp != null) DateUtils.formatTimeAgo(timeStamp, FFApplication.helper.context)
                else ""

        view.findViewById<TextView>(R.id.cflooks_mesage_new_fans_item_time).text = timeText
        val isSelf = uid == CookieHelper.getReferralUid()
        if (isSelf || data.isOfficialAccountUser()) {
            // if current user is self, or target user is an official account user, never show follow/unfollow button
            view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
            view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
        } else {
            // Only following == 1 counts as already following; any other value, including null,
            // shows the follow button.
            if (following == 1) {
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
            }
        }

        // Listeners are set again on every bind so they act on the user now in this row. The casts
        // throw if the holder's listener is not a NewFansItemCallback.
        view.findViewById<RoundAvatarView>(R.id.avatar).setOnClickListener {
            (this.mRecyclerItemViewClickListener as NewFansItemCallback).onUserClick(data)
        }
        view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).setOnClickListener {
            this.updateFollowState(true)
        }
        view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).setOnClickListener {
            this.updateFollowState(false)
        }
    }

    private fun updateFollowState(follow: Boolean) {
        (mRecyclerItemViewClickListener as NewFansItemCallback)
                .onFollowClick(data, follow, FansFollowCallback(itemView))
    }

}
