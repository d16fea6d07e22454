/*
 * Builds every row of a channel message list with a ChannelMessageDetailViewHolder, whatever the
 * view type, and leaves data binding to the base adapter and that holder.
 */
package club.daltelio.ui.message.other.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel
import club.daltelio.ui.message.other.viewholder.ChannelMessageDetailViewHolder

class ChannelMessageDetailAdapter : BaseItemAdapter<ChannelMessageDetailModel>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChannelMessageDetailModel> {
        return ChannelMessageDetailViewHolder(parent)
    }
}
