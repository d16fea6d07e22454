package club.daltelio.ui.message.cflooks.model

import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.review.model.TopicReview

/**
 * 用户评论点赞通知消息
 */
data class SnsMessageCommentModel(
        /** 被评论的笔记 */
        var note: SnsNote?,
        /** 原始评论 */
        var orignReview: TopicReview?,
        /** 回复评论 */
        var replyReview: TopicReview?,
        /** 回复类型 */
        var replyType: Int
)
