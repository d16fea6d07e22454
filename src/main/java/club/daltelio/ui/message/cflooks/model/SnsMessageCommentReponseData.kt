package club.daltelio.ui.message.cflooks.model

/**
 * CFLooks: 评论回复通知 响应数据
 */
data class SnsMessageCommentReponseData(var commentInfoList: List<SnsMessageCommentModel>?)
