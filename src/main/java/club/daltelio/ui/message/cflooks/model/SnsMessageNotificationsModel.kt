/*
 * Data class for one notification item, with every field nullable. When it is constructed without
 * them, hasExpired defaults to false, createAt to 0, and the other fields to null.
 */
package club.daltelio.ui.message.cflooks.model

data class SnsMessageNotificationsModel(var title: String? = null,
                                        var content: String? = null,
                                        var imageUrl: String? = null,
                                        var noteImg: String? = null,
                                        var hasExpired: Boolean? = false,
                                        var url: String? = null,
                                        var createAt: Long? = 0)
