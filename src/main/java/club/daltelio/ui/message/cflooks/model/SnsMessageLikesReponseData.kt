package club.daltelio.ui.message.cflooks.model

/**
 * CFLooks: 消息点赞通知 响应数据
 */
data class SnsMessageLikesReponseData(var likesList: List<SnsMessageLikesModel>?)
