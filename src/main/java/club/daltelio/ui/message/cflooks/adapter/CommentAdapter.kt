/*
 * Builds a CommentViewHolder for every row of a SnsMessageCommentModel list; viewType is ignored,
 * so each row gets the same holder type regardless of item.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.list.CommentViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel

class CommentAdapter : BaseItemAdapter<SnsMessageCommentModel>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsMessageCommentModel> {
        return CommentViewHolder(parent)
    }
}
