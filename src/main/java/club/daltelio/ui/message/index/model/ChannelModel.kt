/*
 * Holds constants and a mutable holder with no logic. The holder's text fields start null and
 * unread starts at 0, so unset values stay that way.
 */
package club.daltelio.ui.message.index.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * Titles of the four channels shown when the server sends no channel list.
 */
const val CHANNEL_NEWS = "News"
const val CHANNEL_ACTIVITIES = "Activities"
const val CHANNEL_WALLET = "Wallet"
const val CHANNEL_ORDERS = "Orders"

/**
 * One message-center channel: its title, the latest message as sub title, the unread count, its
 * icon and the link that opens the channel's messages.
 */
class ChannelModel : NoProguard {
    var title: String? = null
    var sub_title: String? = null
    /**
     * 0 is both the start value and the no-unread value.
     */
    var unread: Int = 0
    var icon: String? = null
    var url: String? = null
}
