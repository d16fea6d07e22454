/*
 * Mutable holder with no logic: the text fields start null and hasExpired starts false, so unset
 * values stay that way.
 */
package club.daltelio.ui.message.index.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * One message of a channel: title, text, time, optional image, its link and whether the offer has
 * ended.
 */
class ChannelMessageDetailModel : NoProguard {
    var title: String? = null
    var content: String? = null
    var createTime: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var hasExpired: Boolean = false
}
