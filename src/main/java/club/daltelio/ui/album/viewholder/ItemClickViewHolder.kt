/*
 * Makes a click on a list item close the album screen by calling onClose when the given context
 * implements IAlbumActivityListener; otherwise the click does nothing.
 */
package club.daltelio.ui.album.viewholder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.ui.album.listener.IAlbumActivityListener

class ItemClickViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener {
            if(context is IAlbumActivityListener){
                context.onClose()
            }

        }
    }
}
