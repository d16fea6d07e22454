/*
 * Shows album photos in a RecyclerView with a camera tile fixed at position 0, so every photo sits
 * one position after its index in photos. Tapping a photo toggles its selection: selectedPhotos
 * keeps tap order, and each selected PhotoInfo's selectIndex holds its 1-based place in that list,
 * or -1 when unselected. Selection stops at maxSelectCount. After each tap the hosting Context, if
 * it implements IAlbumActivityListener, is told whether anything is selected.
 */
package club.daltelio.ui.album.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.ui.album.listener.IAlbumActivityListener
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.ui.album.viewholder.ItemClickViewHolder
import club.daltelio.ui.album.viewholder.PhotoViewHolder2

class PhotoAdapter(private val context: Context, private val maxSelectCount : Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater
    private val photos: ArrayList<PhotoInfo>
    private val selectedPhotos: ArrayList<PhotoInfo>

    init {
        layoutInflater = LayoutInflater.from(context)
        photos = arrayListOf()
        selectedPhotos = arrayListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            TYPE_CAMERA -> {
                val view = layoutInflater.inflate(R.layout.viewholder_camera, parent, false)
                return ItemClickViewHolder(context, view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.viewholder_photo, parent, false)
                return PhotoViewHolder2(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra item is the camera tile.
        return photos.size+1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val layoutParams = holder.itemView?.layoutParams
        // Cells are square-ish quarters of the screen width, e.g. a 1080 px wide screen gives 270
        // px tall cells.
        layoutParams?.height = ScreenUtils.getScreenWidth()/4
        holder.itemView?.layoutParams = layoutParams

        if(holder is PhotoViewHolder2) {
            // Adapter position 1 maps to photos[0].
            val item = photos[position-1]  // 1 for Camera
            // The flag is true once the cap is reached, so the holder can render that state.
            holder.bind(item, (selectedPhotos.size == maxSelectCount))
            holder.itemView.setOnClickListener {
                // Any positive selectIndex means the photo is currently selected.
                if(item.selectIndex > 0)
                    removeSelection(item)
                else
                    addSelection(item)

                if(context is IAlbumActivityListener){
                    context.onSelectionUpdated(selectedPhotos.size > 0)
                }
            }
        }
    }

    /*
    Selection
     */
    private fun removeSelection(photo: PhotoInfo) {
        photo.selectIndex = -1
        selectedPhotos.remove(photo)
        // Renumbers the remaining selections so indices stay contiguous, e.g. removing the second
        // of three turns 1, 2, 3 into 1, 2.
        var index = 1
        selectedPhotos.forEach { selectedPhoto ->
            selectedPhoto.selectIndex = index++
        }
        // Rebinding everything is needed because renumbering can change any visible cell's index.
        notifyDataSetChanged()
    }

    private fun addSelection(photo: PhotoInfo) {
        // Taps past the cap change nothing, though the listener is still notified.
        if(selectedPhotos.size < maxSelectCount) {
            selectedPhotos.add(photo)
            // The new index is the list size after adding, i.e. the next number in tap order.
            photo.selectIndex = selectedPhotos.size
            notifyDataSetChanged()
        }
    }

    /*
    Add Content
     */
    fun addPhotos(list : ArrayList<PhotoInfo>){
        // Appends without notifying the adapter; the new photos appear on the next rebind.
        photos.addAll(list)
    }

    /*
    Get Data
     */
    fun getSelectedPhotos() = selectedPhotos

    /*
    Utils
     */
    override fun getItemViewType(position : Int): Int {
        // Only position 0 is the camera tile.
        when(position){
            0 -> return TYPE_CAMERA
            else -> return TYPE_PHOTO
        }
    }

    companion object {
        private val TYPE_CAMERA = 1
        private val TYPE_PHOTO = 2
    }
}
