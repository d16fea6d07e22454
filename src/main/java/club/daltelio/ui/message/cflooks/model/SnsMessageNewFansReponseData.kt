package club.daltelio.ui.message.cflooks.model

import club.daltelio.ui.sns.profile.model.SnsUser

/**
 * CFLooks: 新粉丝通知 响应数据
 */
data class SnsMessageNewFansReponseData(var userList: List<SnsUser>?)
