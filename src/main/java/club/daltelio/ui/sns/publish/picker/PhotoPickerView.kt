/*
 * Shows the chosen photos in a horizontal RecyclerView, while a PhotoAdapter holds the list. Each
 * PhotoPicker call is forwarded to that adapter, and a removal is also reported to the event
 * tracker and the PublishView.
 */
package club.daltelio.ui.sns.publish.picker

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.adapter.PhotoAdapter
import club.daltelio.ui.sns.publish.view.PublishView

/**
 * 说明：多图Picker
 */
class PhotoPickerView(private val context: Context, val recyclerView: RecyclerView, private val publishActivityInterface: PublishView) : PhotoPicker {
    /**
     * Receives this picker and holds the list that getPhotos reads and setPhotos adds to.
     */
    private val photoAdapter = PhotoAdapter(this)

    init {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = photoAdapter
    }

    override fun getPublishView(): TracedPage = publishActivityInterface

    override fun getPhotos(): List<BitmapInfo> {
        return photoAdapter.getPhotos()
    }

    override fun setPhotos(bitmapInfoList: List<BitmapInfo>) {
        photoAdapter.addPhotos(bitmapInfoList)
    }

    override fun removePhoto(bitmapInfo: BitmapInfo, view: View) {
        // Removes the photo from the adapter, then tracks the event with type 2.
        photoAdapter.removePhoto(bitmapInfo)
        EventTracker.trackEvent(view, 2, publishActivityInterface)
        // The page's select state is reset with (false, false) only when the adapter reports
        // exactly one item after the removal.
        if (photoAdapter.itemCount == 1) {
            publishActivityInterface.updateSelectState(false, false)
        }
    }

    override fun scrollToLatest() {
        // Posted 20 ms later instead of run at once, so adapter changes made just before the call
        // are handled before the scroll starts.
        recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(10000)}, 20)
    }
}
