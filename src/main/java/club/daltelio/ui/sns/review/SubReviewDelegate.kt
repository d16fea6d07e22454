/*
 * Draws a reply row as a single run of text: the sender, " reply @", the recipient, then the
 * content. Both user names in that text open that user's profile when tapped. The delegate claims
 * only reviews flagged isSubReview. The first reply under a parent gets extra top padding, and the
 * padding is set on every bind because holders are recycled.
 */
package club.daltelio.ui.sns.review

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.ClickSpanTextView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.review.model.TopicReview
import com.amazonaws.mobile.auth.core.signin.ui.DisplayUtils
import kotlinx.android.synthetic.main.item_review_secondary.*

class SubReviewDelegate : ViewTypeCreator<TopicReview> {

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<TopicReview> {
        return SubReviewHolder(parent)
    }

    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is TopicReview && item.isSubReview
    }

    class SubReviewHolder(parent: ViewGroup) :
        BaseViewHolder<TopicReview>(parent, R.layout.item_review_secondary) {

        override fun bindData(data: TopicReview) {
            bindSubReview(data)
        }

        fun bindSubReview(data: TopicReview) {

            tv_time.text = data.getTime()
            val creator = data.creator
            val fromUserName = creator?.userName
            val replyTo = data.replyUser
            val replyToUserName = replyTo?.userName
            val content = fromUserName + " reply @" + replyToUserName + ": " + data.content
            val spannableString = SpannableString(content)
            // The sender span runs from index 0 up to the length of the sender's name.
            fromUserName?.run {
                spannableString.setSpan(
                    UserClickSpan(data.creator!!.uid),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            replyToUserName?.run {
                // start lands on the "@". With sender "Ann" (3) and recipient "Bo" (2) the text is
                // "Ann reply @Bo: hi", so start is 5 + 2 + 3 = 10 and end is 10 + 2 + 1 = 13,
                // which covers "@Bo".
                val start = "reply".length + 2 + (fromUserName?.length ?: 0)
                val end = start + replyToUserName.length + 1
                spannableString.setSpan(
                    UserClickSpan(data.replyUser!!.uid),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            tv_content.text = spannableString
            // The movement method lets taps in tv_content reach the ClickableSpans.
            tv_content.setMovementMethod(ClickSpanTextView.ClickSpanMovementMethod.getInstance())
            val paddingTop =
                if (data.parentReview?.subReviews?.isNotEmpty() == true && data.parentReview?.subReviews?.get(0) == data) DisplayUtils.dp(10) else 0
            itemView.setPadding(
                itemView.paddingLeft,
                paddingTop,
                itemView.paddingRight,
                itemView.paddingBottom
            )
        }
    }

    // Drawn in a fixed colour with no underline; a tap opens the profile of userId.
    class UserClickSpan(private val userId: Long) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            ds?.isUnderlineText = false
            ds?.color = 0xFF4A90E2.toInt()
        }

        override fun onClick(widget: View?) {
            SnsUserCenterActivity.start(widget?.context, userId)
        }

    }
}
