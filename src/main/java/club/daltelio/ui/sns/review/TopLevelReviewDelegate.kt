/*
 * Draws a top-level review row showing the writer's name, avatar, content and time, with a divider
 * above every row except the first. The delegate claims only reviews that are not flagged
 * isSubReview, and tapping the avatar opens the writer's profile.
 */
package club.daltelio.ui.sns.review

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.review.model.TopicReview
import kotlinx.android.synthetic.main.item_review.*

class TopLevelReviewDelegate : ViewTypeCreator<TopicReview> {
    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<TopicReview> {
        return TopLevelReviewHolder(parent)
    }

    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is TopicReview && !item.isSubReview
    }

    class TopLevelReviewHolder(parent: ViewGroup) :
        BaseViewHolder<TopicReview>(parent, R.layout.item_review) {

        /**
         * The avatar listener is set once per holder and reads data when tapped, so it follows
         * whatever review is bound; ids of 0 or less are ignored.
         */
        init {
            avatar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val review: TopicReview? = data
                    review?.creator?.uid?.let { uid ->
                        if (uid > 0) {
                            SnsUserCenterActivity.start(v.context, uid)
                        }
                    }
                }
            })
        }

        override fun bindData(data: TopicReview) {
            bindTopicReview(data)
        }

        fun bindTopicReview(data: TopicReview) {
            divider.visibility =
                if (adapterPosition == 0) View.GONE else View.VISIBLE
            tv_content.text = data.content
            tv_time.text = data.getTime()

            val creator = data.creator
            creator?.run {
                val nickName = userName
                tv_name.text = nickName
                // Any influencerTag above 0 counts as verified.
                val isVerify = creator.influencerTag > 0
                // Qualified with the holder because, inside creator.run, an unqualified avatar is
                // looked up on the creator first.
                this@TopLevelReviewHolder.avatar.bind(
                    avatar,
                    userName,
                    isVerify,
                    VerifyAvatarView.fromCode(this.charismaTop)
                )
            }

        }
    }

}
