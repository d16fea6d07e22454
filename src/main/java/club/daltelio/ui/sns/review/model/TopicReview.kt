/*
 * Parcelable review model that can nest. A review may hold sub-reviews and point back to a parent.
 * Its creation timestamp is turned into relative text through DateUtils with the application
 * context.
 */
package club.daltelio.ui.sns.review.model

import android.os.Parcelable
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.DateUtils
import club.daltelio.ui.sns.profile.model.SnsUser
import kotlinx.android.parcel.Parcelize

@Parcelize
class TopicReview (
        val id: Long,
        var status: Int,
        var creator: SnsUser?,
        val content: String,
        var replyUser: SnsUser?,
        var subReviews: ArrayList<TopicReview>?,
        val createAt: Long, // Timestamp
        var isSubReview: Boolean = false,
        var parentReview: TopicReview? = null
) : Parcelable {

    // Get timeAgo time
    fun getTime(): String =
            DateUtils.formatTimeAgo(createAt, FFApplication.helper.context)
}
