/*
 * Models one social note: its author, text, media, linked products, reviews and like state.
 * coverImageUrl picks noteImg when it is non-empty and otherwise a picture chosen by note type,
 * and the like helpers write isLiked only as 1 or 0.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.ui.sns.review.model.TopicReview
import java.io.Serializable

data class SnsNote(
        val noteId: Long,
        val uid: Long,
        val userName: String? = null,
        val avatar: String? = null,
        val content: String? = null,
        val noteType: Int = 0,
        val reviewCount: Int = 0,
        val relateImgs: List<String>? = null,
        val noteImg: String? = null,
        val relateVideo: ApiVideoInfo? = null,
        val relateProducts: List<ApiSimpleProduct>? = null,
        val createAt: Long,
        var likeCount: Int, //点赞数
        var isLiked: Int, //是否喜欢
        val shareVisitUrl: String? = null,
        var snsReviews: List<TopicReview>? = null,
        val creator: SnsUser? = null,
        var needStretch: Boolean = false) : NoProguard, Serializable {

    companion object {
        const val NOTE_TYPE_PHONE = 1 //图文类型
        const val NOTE_TYPE_VIDEO = NOTE_TYPE_PHONE + 1 //视频类型
    }

    val coverImageUrl: String?
        get() {
            // Example: with an empty noteImg, noteType 1 and relateImgs [a, b], the cover is a;
            // any type other than 1 uses the video screenshot.
            return when {
                StringUtils.isNotEmpty(noteImg) -> noteImg

                // An empty or null list yields null.
                noteType == NOTE_TYPE_PHONE -> relateImgs?.firstOrNull()

                // noteType == NOTE_TYPE_VIDEO
                else -> relateVideo?.screenshotUrl
            }

        }

    /**
     * Any isLiked value other than 1 reads as not liked.
     */
    fun isNoteLiked(): Boolean {
        return isLiked == 1
    }

    fun setLiked(isLiked: Boolean) {
        this.isLiked = if (isLiked) 1 else 0
    }

    /**
     * A non-1 isLiked becomes liked and the count goes up by one; unliking at count 0 goes to -1
     * and is clamped back to 0.
     */
    fun toggleLike() {
        if (isLiked == 1) {
            isLiked = 0
            likeCount--
            likeCount = if (likeCount < 0) 0 else likeCount
        } else {
            isLiked = 1
            likeCount++
        }
    }
}
