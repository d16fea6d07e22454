/*
 * Contract for a publish page's photo list: set, read and remove photos, scroll to the newest, and
 * return the page.
 */
package club.daltelio.ui.sns.publish.picker

import android.view.View
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.album.model.BitmapInfo

interface PhotoPicker {
    fun setPhotos(bitmapInfoList: List<BitmapInfo>)
    fun getPhotos(): List<BitmapInfo>
    fun removePhoto(bitmapInfo: BitmapInfo, view: View)
    fun getPublishView(): TracedPage
    fun scrollToLatest()
}
