/*
 * Holds one photo cell: the FrescoImageView with id photo is looked up once at construction, and
 * each bindData call loads the given URL into it without animation or resize.
 */
package club.daltelio.ui.sns.index.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.R
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mPhotoView: FrescoImageView

    init {
        mPhotoView = itemView.findViewById<View>(R.id.photo) as FrescoImageView
    }

    fun bindData(url: String) {
        ImageUtils.displayImageWithSize(mPhotoView, url, false, R.drawable.lazy_load, null)
    }
}
