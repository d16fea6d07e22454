package club.daltelio.ui.message.cflooks.model

import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

/**
 * 用户评论点赞通知消息
 */
data class SnsMessageLikesModel(
        var user: SnsUser? = null,
        var note: SnsNote? = null,
        var create_at: Long? = null
)
