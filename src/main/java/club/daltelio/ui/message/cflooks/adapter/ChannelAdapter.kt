/*
 * Builds a ChannelViewHolder for every row of a ChannelModel list; viewType is ignored, so each
 * row gets the same holder type whatever the data says.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.list.ChannelViewHolder
import club.daltelio.ui.message.index.model.ChannelModel

class ChannelAdapter : BaseItemAdapter<ChannelModel>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChannelModel> {
        return ChannelViewHolder(parent)
    }
}
