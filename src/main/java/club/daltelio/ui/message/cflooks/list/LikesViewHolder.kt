/*
 * Fills one row of the likes list from a SnsMessageLikesModel. The row shows the liker's avatar, a
 * sentence with the liker's name tinted, a relative time, and the note's cover image. Unlike the
 * comment row, there is one fixed sentence and no check of who owns the note. Taps on the avatar
 * and on the cover go to the holder's click listener, which must be a LikesItemCallback at tap
 * time or the cast throws.
 */
package club.daltelio.ui.message.cflooks.list

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.DateUtils
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.message.cflooks.callback.LikesItemCallback
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel

class LikesViewHolder(parent: ViewGroup): BaseViewHolder<SnsMessageLikesModel>(parent, R.layout.cflooks_message_likes_item) {


    override fun bindData(model: SnsMessageLikesModel) {
        bindLike(model as SnsMessageLikesModel)
    }


    /**
     * The lint suppression covers the format call below, which passes userName as its argument. A
     * null userName is formatted as the text null, while its range is looked up for an empty
     * string.
     */
    @SuppressLint("StringFormatInvalid")
    fun bindLike(model: SnsMessageLikesModel){
        super.bindData(model)
        var context = itemView.context

        val user = model.user
        val note = model.note
        val create_at = model.create_at

        val userName = user?.userName
        val avatar = user?.avatar


        itemView.findViewById<RoundAvatarView>(R.id.avatar).setAvatar(avatar, userName)


        itemView.findViewById<RoundAvatarView>(R.id.avatar).setOnClickListener {
            // user and note are captured when the row is bound, so a tap reports the values from
            // the last bind, and a null value ignores the tap.
            if (user != null) {
                (mRecyclerItemViewClickListener as LikesItemCallback).onUserClick(user)
            }

        }

        val likesYourPosts: String = context.resources.getString(R.string.liked_your_post, userName)
        val userNameClock =   TagRanges.rangeOf(userName?:"", likesYourPosts)
        var mSpannableString:SpannableString = SpannableString(likesYourPosts)
        mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), userNameClock.start, userNameClock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val name_and_other = itemView.findViewById<TextView>(R.id.cflooks_message_likes_item_name_and_other)
        name_and_other.text = mSpannableString

        val time = itemView.findViewById<TextView>(R.id.cflooks_message_likes_item_time)
        // A null create_at shows an empty time without calling the formatter.
        time.text =  if (create_at != null) DateUtils.formatTimeAgo(create_at, FFApplication.helper.instance()) else ""

        val fs_image = itemView.findViewById<FrescoImageView>(R.id.cflooks_message_likes_item_right_img)
        ImageUtils.displayImageWithFlag(fs_image, note?.coverImageUrl, false, R.color.white)

        val frameLayout = itemView.findViewById<FrameLayout>(R.id.cflooks_message_likes_item_right)
        frameLayout.setOnClickListener {
            if(note != null){
                (mRecyclerItemViewClickListener as LikesItemCallback).onNoteClick(note!!)
            }
        }
    }
}
