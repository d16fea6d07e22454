package club.daltelio.ui.sns.profile.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.index.model.SnsNote

/**
 *
 * SNS个人主页响应实体
 *
 * @param userInfo 用户信息
 * @param noteList 笔记列表
 * @param userList 关注的人列表
 *
 */
data class SnsUserCenterResponseData(
        var md5: String?,
        var userInfo: SnsUser?,
        var noteList: List<SnsNote>?,
        var userList: List<SnsUser>?
): NoProguard
