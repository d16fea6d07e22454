/*
 * Shows the picked photos as rows, followed by an upload tile while fewer than nine are held.
 * photoList drives everything: addPhotos and removePhoto change it and call notifyDataSetChanged,
 * and the item count, view types and binding are all worked out from its size. The PhotoPicker is
 * handed to each photo holder when it is bound, and it supplies the publish view for the upload
 * tile.
 */
package club.daltelio.ui.sns.publish.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.picker.PhotoPicker
import club.daltelio.ui.sns.publish.viewholders.PhotoViewHolder
import club.daltelio.ui.sns.publish.viewholders.UploadPhotoViewHolder

class PhotoAdapter(private val photoPresenter: PhotoPicker) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val photoList = ArrayList<BitmapInfo>()
    private val viewTypeUpload = 0x01
    private val viewTypePhoto = 0x02

    /**
     * With 4 photos the count is 5, the extra slot being the upload tile; with 9 photos it is
     * exactly 9 and no tile appears.
     */
    override fun getItemCount() = if (isAtLimit()) photoList.size else photoList.size + 1

    override fun getItemViewType(position: Int): Int {
        // The upload tile only ever sits at index photoList.size, after the last photo, so each
        // photo position maps straight to a list index.
        return if (!isAtLimit() && position == photoList.size) viewTypeUpload else viewTypePhoto
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UploadPhotoViewHolder) {
            // Passes the free slots and the fixed total of 9; for example, 2 photos gives 7 and 9.
            holder.bind(getRemainingCount(), 9)
        }
        if (holder is PhotoViewHolder && photoList.size > 0) {
            holder.bind(photoList[position], photoPresenter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeUpload) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.publish_upload_photo, parent, false)
            val tracedPage = photoPresenter.getPublishView()
            UploadPhotoViewHolder(view, tracedPage)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.publish_photo, parent, false)
            PhotoViewHolder(view)
        }
    }

    fun addPhotos(list: List<BitmapInfo>) {
        photoList.addAll(list)
        notifyDataSetChanged()
    }

    fun removePhoto(photo: BitmapInfo) {
        photoList.remove(photo)
        notifyDataSetChanged()
    }

    // at most 9 photos can be picked
    private fun isAtLimit(): Boolean {
        return photoList.size >= 9
    }

    fun getRemainingCount(): Int {
        return 9 - photoList.size
    }

    /**
     * Returns the backing list itself, so a caller sees later adds and removes.
     */
    fun getPhotos(): List<BitmapInfo> {
        return photoList
    }
}
