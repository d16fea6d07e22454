/*
 * Fills a VerifyAvatarView from a weekly charm entry, using its avatar and name, whether
 * influencerTag is positive, and a ring size derived from the entry's ranking.
 */
@file:JvmName("SnsUserKt")

package club.daltelio.ui.sns.profile.model

import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo

fun VerifyAvatarView.bindUser(weeklyUserInfo: UserWeeklyCharmInfo) {
    val apiSnsUser = weeklyUserInfo.apiSnsUser
    this.bind(
        apiSnsUser.avatar,
        apiSnsUser.userName,
        apiSnsUser.influencerTag > 0,//是否达人
        VerifyAvatarView.fromCode(weeklyUserInfo.ranking)//头像外环尺寸
    )
}
