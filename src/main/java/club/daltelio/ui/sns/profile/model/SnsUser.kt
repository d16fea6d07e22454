/*
 * Holds a serializable SNS user with profile counts and flags, where Int flags mean yes only when
 * they equal 1. avatarText gives up to two leading characters of the name as avatar fallback text.
 * toggleFollowStatus flips isFollowing and changes followerCount with it so the two stay in step.
 * isSelf compares uid with the current user through UserInfo2.
 */
package club.daltelio.ui.sns.profile.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.system.UserInfo2
import java.io.Serializable

class SnsUser : NoProguard, Serializable {
    var uid: Long = 0
    var userName: String? = null
    var avatar: String? = null
    var sign: String? = null

    /**
     * 官方账号标识：
     *     * 0-否
     *     * 1-是
     */
    var isOfficialAccount: Int? = 0
    /**
     * Only the value 1 counts as following; any other value reads as not following.
     */
    var isFollowing: Int = 0
    var isFollower: Int = 0
    var followTime: Long? = null
    var followerCount: Int = 0
    var followingCount: Int = 0
    var likedCount: Int = 0
    var charismaScore: Int = 0
    var charismaLevel: Int = 0
    var charismaTop: Int = 0
    var influencerTag: Int = 0 // 是否达人
    var officialTag: String? = null

    val avatarText: String
        get() {
            // If userName is null the text is "". For example, "Alexander" gives "Al" and "Li"
            // stays "Li".
            var text = ""
            if (userName != null) {
                text = if (userName!!.length > 2) {
                    userName!!.substring(0, 2)
                } else {
                    userName!!
                }
            }
            return text
        }

    /**
     * 是否进行关注
     */
    fun isFollowingUser(): Boolean {
        return isFollowing == 1
    }

    /**
     * 是否是官方账号
     */
    fun isOfficialAccountUser(): Boolean {
        // A null isOfficialAccount is not equal to 1, so it gives false.
        return isOfficialAccount == 1
    }

    /**
     * 改变关注状态
     */
    fun toggleFollowStatus() {
        // For example, isFollowing 1 with followerCount 10 becomes 0 and 9. Any value other than 1
        // becomes 1 and raises the count.
        if (isFollowingUser()) {
            isFollowing = 0
            followerCount--
        } else {
            isFollowing = 1
            followerCount++
        }
    }

    fun isSelf(): Boolean {
        return UserInfo2.isCurrentUser(this.uid)
    }

    override fun toString(): String {
        // Leaves out sign, the charisma fields and the tags. The isFollowingUser label shows the
        // raw isFollowing integer.
        return "SnsUser(uid=$uid, " +
                "userName=$userName, " +
                "avatar=$avatar, " +
                "isFollowingUser=$isFollowing, " +
                "isFollower=$isFollower, " +
                "followerCount=$followerCount, " +
                "followingCount=$followingCount, " +
                "likedCount=$likedCount" +
                ")"
    }
}
