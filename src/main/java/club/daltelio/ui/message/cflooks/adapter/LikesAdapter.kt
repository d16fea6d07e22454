/*
 * Builds a LikesViewHolder for every row of a SnsMessageLikesModel list; viewType is ignored, so
 * each row gets the same holder type regardless of item.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.list.LikesViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel

class LikesAdapter : BaseItemAdapter<SnsMessageLikesModel>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsMessageLikesModel> {
        return LikesViewHolder(parent)
    }
}
