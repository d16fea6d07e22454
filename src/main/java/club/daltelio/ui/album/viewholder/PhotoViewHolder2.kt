/*
 * Binds one PhotoInfo to a grid cell: it loads the image at a quarter of the screen width, shows
 * the photo's selection number, and dims unselected cells when the caller asks.
 */
package club.daltelio.ui.album.viewholder

import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.album.model.PhotoInfo

class PhotoViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val photo: FrescoImageView = itemView.findViewById(R.id.photo)
    private val photoMask: View = itemView.findViewById(R.id.photo_mask)
    private val selected: TextView = itemView.findViewById(R.id.selected)

    fun bind(photoInfo: PhotoInfo, showMask: Boolean) {
        // On a 1080-pixel-wide screen, w is 270, so a square 270 by 270 size is requested.
        val w = ScreenUtils.getScreenWidth() / 4
        photo.setResize(Point(w, w))
        photo.loadLocalImage(photoInfo.path, 0)
        // A selectIndex of 0 or below means the photo is unselected.
        if (photoInfo.selectIndex > 0) {
            selected.visibility = View.VISIBLE
            selected.text = photoInfo.selectIndex.toString()
        } else {
            selected.visibility = View.GONE
        }
        // Selected cells never get the mask, even when showMask is true.
        if (showMask && photoInfo.selectIndex <= 0) {
            photoMask.visibility = View.VISIBLE
        } else {
            photoMask.visibility = View.GONE
        }
    }
}
