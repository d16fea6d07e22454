/*
 * The list stays null until it is set, so readers must handle null.
 */
package club.daltelio.ui.message.index.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * One page of a channel's messages.
 */
class ChannelMessageList : NoProguard {
    var messageList: List<ChannelMessageDetailModel>? = null
}
