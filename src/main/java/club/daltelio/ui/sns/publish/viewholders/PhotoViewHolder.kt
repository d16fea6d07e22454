/*
 * Binds one picked photo into a grid cell. The image loads from the photo's local path with the
 * lazy-load placeholder, and the delete button asks the PhotoPicker to remove that photo.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import club.daltelio.R
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.picker.PhotoPicker

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bitmapInfo: BitmapInfo, photoPresenter: PhotoPicker) {
        itemView.apply {
            ImageUtils.displayImageWithFlag(findViewById<FrescoImageView>(R.id.image), bitmapInfo.imagePath, true, R.drawable.lazy_load)
            // The listener is replaced on every bind, so a recycled holder removes the photo it
            // currently shows.
            findViewById<ImageView>(R.id.delete).setOnClickListener { photoPresenter.removePhoto(bitmapInfo, it) }
        }
    }
}
