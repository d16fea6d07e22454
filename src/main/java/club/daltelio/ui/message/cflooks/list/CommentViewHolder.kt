/*
 * Fills one list row from a SnsMessageCommentModel. The row shows the replier's avatar, a header
 * sentence with the user names tinted, the reply time and text, and the note's cover image. For
 * replies to a comment it also shows a box with the original comment. The header wording and
 * whether that box is shown depend on replyType (0 or 1), and on whether the uid from
 * CookieHelper.getReferralUid() owns the note or the original comment. Taps on the avatar and on
 * the cover go to the holder's click listener, which is read as a CommentItemCallback.
 */
package club.daltelio.ui.message.cflooks.list

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.message.cflooks.callback.CommentItemCallback
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel

class CommentViewHolder(parent: ViewGroup): BaseViewHolder<SnsMessageCommentModel>(parent, R.layout.cflooks_message_comment_item) {


    /**
     * Entry point from the base holder; all the work is delegated to bindComment.
     */
    override fun bindData(model: SnsMessageCommentModel) {
        bindComment(model as SnsMessageCommentModel)
    }

    /**
     * Every field is read through safe calls, so a missing note, original review or reply review
     * leaves the matching views empty or uses empty names instead of throwing. Texts, the image
     * and the click handlers are set again on each call, so nothing from a previously bound item
     * remains in them.
     */
    fun bindComment(model: SnsMessageCommentModel){
        super.bindData(model)
        val context = itemView.context

        val note = model.note
        val orignReview = model.orignReview
        val replyReview = model.replyReview
        val replyType = model.replyType

        val replyContent = replyReview?.content
        val replyCreator = replyReview?.creator
        val replyUser = replyReview?.replyUser
        val replyByStatus = replyReview?.status
        val replyByCreateAt = replyReview?.getTime()

        val orignContent = orignReview?.content
        val orignStatus = orignReview?.status
        val orignCreator = orignReview?.creator


        val replyAvatar = replyCreator?.avatar
        val replyUserName = replyCreator?.userName
        // Both the avatar and the name passed with it come from the reply's creator, not from the
        // note's owner.
        itemView.findViewById<RoundAvatarView>(R.id.avatar).setAvatar(replyAvatar, replyUserName)


        val creator = replyCreator
        // The click handler captures the creator as it is at bind time; a null creator ignores
        // the tap.
        itemView.findViewById<RoundAvatarView>(R.id.avatar).setOnClickListener {
            // The holder's listener must be a CommentItemCallback when the avatar is tapped, or
            // the cast throws.
            creator?.let { (mRecyclerItemViewClickListener as CommentItemCallback).onUserClick(it) }
        }

        // Stays null when replyType is neither 0 nor 1. The header text is then cleared, and the
        // original-comment box keeps whatever visibility it already had.
        var mSpannableString:SpannableString? = null

        if(replyType == 0){  // 对注特评论
            // The note counts as the current user's own when its uid equals this value. A null
            // note always takes the other-post branch.
            val userCodeAccredit = CookieHelper.getReferralUid()
            if(note != null && userCodeAccredit == note.uid){ // 评论自己的帖子
                val commentYourPosts: String = context.resources.getString(R.string.comments_your_post, replyUserName)
                // A null replyUserName is formatted into the sentence as the text null, while the
                // range is looked up for an empty string. The span is laid over the start and end
                // that rangeOf returns.
                val userNameClock =   TagRanges.rangeOf(replyUserName?:"", commentYourPosts)
                mSpannableString = SpannableString(commentYourPosts)
                mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), userNameClock.start, userNameClock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            }else{ //评论了别人的帖子
                val commentOtherPosts: String = context.resources.getString(R.string.comments_other_post, replyUserName, note?.userName?:"")
                val userNameClock =   TagRanges.rangeOf(replyUserName?:"", commentOtherPosts)
                // Each name gets its own range lookup in the same formatted string and its own
                // span, both in the same colour.
                val userName01Clock =   TagRanges.rangeOf(note?.userName?:"", commentOtherPosts)
                mSpannableString = SpannableString(commentOtherPosts)
                mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), userNameClock.start, userNameClock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), userName01Clock.start, userName01Clock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }


            // 隐藏原评论显示框
            val linearLayout = itemView.findViewById<LinearLayout>(R.id.cflooks_message_comments_item_comments_orign)
            // A plain comment on a note has no original comment to show.
            linearLayout.visibility = View.GONE

        }else if(replyType == 1){ // 回复评论
             val userCodeAccredit  = CookieHelper.getReferralUid()
            // Here ownership is judged by the original comment's creator rather than by the note's
            // owner.
            if(orignCreator != null && userCodeAccredit == orignCreator.uid){ // 回复我的评论

                val replyYourComment: String = context.resources.getString(R.string.reply_your_comments, replyUserName)
                val userNameClock =   TagRanges.rangeOf(replyUserName?:"", replyYourComment)
                mSpannableString = SpannableString(replyYourComment)
                mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), userNameClock.start, userNameClock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            }else{
                val replyOtherComment: String = context.resources.getString(R.string.reply_other_comments, replyUserName, orignCreator?.userName ?: "")
                val userNameClock   =   TagRanges.rangeOf(replyUserName?:"", replyOtherComment)
                val orignCreatorClock =   TagRanges.rangeOf(orignCreator?.userName?:"", replyOtherComment)
                mSpannableString = SpannableString(replyOtherComment)
                mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), userNameClock.start, userNameClock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mSpannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_333333)), orignCreatorClock.start, orignCreatorClock.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // 显示原评论内容
            val linearLayout = itemView.findViewById<LinearLayout>(R.id.cflooks_message_comments_item_comments_orign)
            // Set back to visible explicitly, because the same views may have been hidden by an
            // earlier type 0 bind.
            linearLayout.visibility = View.VISIBLE

            // A null status, as when orignReview is missing, is not 9. The content branch then
            // runs and shows the null content as empty text.
            if (orignStatus != 9) { // 原评论正常
                val textView = itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_orign_content)
                textView.text = orignContent
            } else {
                val textView = itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_orign_content)
                textView.text = context.resources.getString(R.string.comments_have_been_deleted)
            }


        }




        val name_and_other = itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_name_and_other)
        // A null spannable, from an unhandled replyType, empties the header.
        name_and_other.text = mSpannableString


        val time = itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_time)
        // Taken from getTime() on the reply review; a missing reply leaves the time blank.
        time.text = replyByCreateAt

        // Status 9 shows the deleted-comment text in place of the reply content. A null status
        // takes the content branch.
        if (replyByStatus != 9) { // 评论正常
            val textView = itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_content)
            textView.text = replyContent
        } else {
            val textView = itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_content)
            textView.text = context.resources.getString(R.string.comments_have_been_deleted);
        }


        val fs_image = itemView.findViewById<FrescoImageView>(R.id.cflooks_message_comments_item_right_img)
        // The cover always comes from the note, even when the row is a reply to a comment. A null
        // note passes a null URL.
        ImageUtils.displayImageWithFlag(fs_image, note?.coverImageUrl, false, R.color.white)

        val frameLayout = itemView.findViewById<FrameLayout>(R.id.cflooks_message_comments_item_right)
        // A null note ignores the tap on the cover area.
        frameLayout.setOnClickListener {
            note?.let { (mRecyclerItemViewClickListener as CommentItemCallback).onNoteClick(it) }
        }
    }
}
