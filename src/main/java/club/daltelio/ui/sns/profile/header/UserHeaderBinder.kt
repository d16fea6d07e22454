/*
 * Fills a profile header view from an SnsUser and wires up its clicks. setPresenter supplies the
 * click target and bindUser does the binding. bindUser also stores the user, which the follow path
 * later reads with !!. The follow listeners are attached only inside bindUser, so that field is
 * set before any click. Follow clicks go through followAfterLogin, which may first ask the
 * presenter for a login, and then through sendFollow, whose FollowStatusListener updates the same
 * follow labels.
 */
package club.daltelio.ui.sns.profile.header

import android.support.v4.content.ContextCompat
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.profile.contract.ProfileContract
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.ImageTextView.ImageTextModel
import club.daltelio.widget.ImageTextView.ImageTextView

class UserHeaderBinder(private val view: View) {

    /**
     * The presenter is read at click time rather than captured, so setPresenter may be called
     * after bindUser. While it is null, every click does nothing.
     */
    private var presenter: ProfileContract.ProfileView? = null
    private var user: SnsUser? = null

    fun setPresenter(presenter: ProfileContract.ProfileView?): UserHeaderBinder {
        this.presenter = presenter
        return this
    }

    fun bindUser(data: SnsUser) {
        user = data

        val avatar = data.avatar
        val userName = data.userName
        val followerCount = data.followerCount
        val followingCount = data.followingCount
        val likedCount = data.likedCount
        val sign = data.sign
        val uid = data.uid
        val charismaLevel = data.charismaLevel
        val officialTag = data.officialTag
        val charismaScore = data.charismaScore
        val followStatus = data.isFollowing

        val avatarIv = view.findViewById<VerifyAvatarView>(R.id.avatar)
        // The third argument is true only for a positive influencerTag, and charismaTop is
        // converted through VerifyAvatarView.fromCode.
        avatarIv.bind(avatar, userName, data.influencerTag > 0, VerifyAvatarView.fromCode(data
                .charismaTop))
        (view.findViewById<View>(R.id.sns_user_center_info_txt_name) as TextView).text = if (StringUtils.isNotEmpty(userName)) userName else ""
        // The certified row is hidden whenever officialTag is empty, so rebinding a user without a
        // tag clears the previous one.
        if (StringUtils.isNotEmpty(officialTag)) {
            view.findViewById<LinearLayout>(R.id.sns_user_center_info_certified)
                    .visibility = View.VISIBLE
            val mTextView = view.findViewById<TextView>(R.id.sns_user_center_info_certified_officialtag)
            mTextView.text = officialTag
        } else {
            view.findViewById<LinearLayout>(R.id.sns_user_center_info_certified)
                    .visibility = View.GONE
        }

        // Levels 0 to 6 pick icon_v0 to icon_v6, and any other level leaves whatever image the
        // view already holds.
        when (charismaLevel) {
            0 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v0)
            1 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v1)
            2 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v2)
            3 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v3)
            4 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v4)
            5 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v5)
            6 -> view.findViewById<ImageView>(R.id.sns_user_center_info_charm_value_level)
                    .setImageResource(R.drawable.icon_v6)
            else -> {}
        }
        (view.findViewById<View>(R.id.sns_user_center_info_charisma_score) as TextView)
                .text = view.resources.getString(R.string.charisma_score, charismaScore)


        (view.findViewById<View>(R.id.sns_user_center_info_txt_following) as TextView).text = followingCount.toString()
        (view.findViewById<View>(R.id.sns_user_center_info_txt_follower) as TextView).text = followerCount.toString()
        (view.findViewById<View>(R.id.sns_user_center_info_txt_liked) as TextView).text = likedCount.toString()

        // These handlers capture data, the user of this call, and not the user field.
        view.findViewById<LinearLayout>(R.id.sns_user_center_info_ly_liked).setOnClickListener { presenter?.showUser(data) }
        view.findViewById<LinearLayout>(R.id.sns_user_center_info_ly_follower).setOnClickListener { presenter?.showUserProfile(data) }
        view.findViewById<LinearLayout>(R.id.sns_user_center_info_ly_following).setOnClickListener { presenter?.showUserHeader(data) }

        // Own profile means uid equals CookieHelper.getReferralUid(), which hides the follow
        // container and shows the setting icon. For another user the setting icon is hidden and
        // the follow container is hidden only for official accounts. followStatus 1 shows the
        // unfollow label, and any other value shows the follow label.
        val isSelf = uid == CookieHelper.getReferralUid()
        bindIntroduce(isSelf, sign)

        if (uid == CookieHelper.getReferralUid()) {
            view.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.GONE
            view.findViewById<ImageView>(R.id.sns_user_center_info_setting).visibility = View.VISIBLE
        } else {
            if (data.isOfficialAccountUser()) {
                view.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.GONE
            } else {
                view.findViewById<FrameLayout>(R.id.sns_user_center_info_follow).visibility = View.VISIBLE
            }
            view.findViewById<ImageView>(R.id.sns_user_center_info_setting).visibility = View.GONE
            if (followStatus == 1) {
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.GONE
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow).visibility = View.GONE
                view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow).visibility = View.VISIBLE
            }
        }


        // The follow label requests follow=true and the unfollow label requests false, matching
        // the label that followStatus made visible.
        view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_follow)
                .setOnClickListener { followAfterLogin(true) }
        view.findViewById<TextView>(R.id.follow_or_unfollow_view_txt_unfollow)
                .setOnClickListener { followAfterLogin(false) }

        view.findViewById<ImageView>(R.id.sns_user_center_info_setting).setOnClickListener {
            presenter?.hideProgress()
        }
    }

    /**
     * When the user is logged out, the follow waits in the login callback and is sent only after
     * onLoginSuccess. A logged-in user sends it at once.
     */
    private fun followAfterLogin(follow: Boolean) {
        if (!LoginSession.isLoggedIn) {
            presenter?.requestLogin(object : LoginRequester.LoginCallback {
                override fun onLoginSuccess() {
                    sendFollow(follow)
                }
            })
        } else {
            sendFollow(follow)
        }
    }

    private fun sendFollow(follow: Boolean) {
        // user!! holds because this runs only from listeners that bindUser attaches after it sets
        // user. A new FollowStatusListener on the root view applies the result to the labels.
        presenter?.requestFollow(user!!, follow, FollowStatusListener(view))
    }

    /**
     * Always makes the intro view visible. On someone else's profile it shows the sign as plain
     * text, or the other-user prompt when the sign is empty.
     */
    private fun bindIntroduce(isSelf: Boolean, introduce: String?) {
        val introduceTv = view.findViewById<ImageTextView>(R.id.sns_user_center_info_txt_introduce)

        introduceTv.visibility = View.VISIBLE
        if (isSelf) {
            var introduceText = introduce.toString()
            if (StringUtils.isEmpty(introduce)) {
                // The space is part of the text, so the icon position introduceText.length falls
                // after it.
                introduceText = view.context.resources.getString(R.string.introduce_yourselef_default_prompt) + " "
            }

            // Own profile: the text ends with a clickable edit icon
            val drawable = ContextCompat.getDrawable(view.context, R.drawable.ic_edit)
            // Bounds run from 5dp to 17dp on each axis, a 12dp square offset by 5dp. At a density
            // of 2 that is (10, 10, 34, 34) in pixels.
            drawable?.setBounds(DensityUtils.dp2px(view.context, 5), DensityUtils.dp2px(view.context, 5), DensityUtils.dp2px(view.context, 17), DensityUtils.dp2px(view.context, 17))
            val textClickListener = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Passes the raw sign, not the prompt that is shown, so the value may be empty
                    // or null.
                    presenter?.showError(introduce)
                }
            }

            // The icon index equals the text length, so the icon sits after the last character.
            val imageText = ImageTextModel(drawable!!, "edit",introduceText, introduceText.length, textClickListener)
            introduceTv.setImageText(imageText)
        } else {
            if (StringUtils.isEmpty(introduce)) {
                introduceTv.text = view.context.resources.getString(R.string.introduce_other_default_prompt)
            } else {
                introduceTv.text = introduce
            }
        }
    }
}
