/*
 * Supplies a ViewPager with one zoomable Fresco photo view per URL. Each page gets its own
 * controller, whose listener fires when the final image is set. It then reports that page's
 * position as loaded to the callback and sizes the zoom view to the image. setUrls fills the list
 * that both getCount and instantiateItem read.
 */
package club.daltelio.ui.viewphotos.adapter

import android.graphics.drawable.Animatable
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.ui.viewphotos.ViewPhotosContract
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import me.relex.photodraweeview.PhotoDraweeView

class PhotoPagerAdapter(val callback: ViewPhotosContract.ImageStatusListener) :
        PagerAdapter() {
    private val urls = ArrayList<String>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page is keyed by its own view, because instantiateItem returns the view it added.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoDraweeView(container.context)
        val builder = Fresco.newDraweeControllerBuilder()
        builder.setUri(urls[position])
        // Handing Fresco the view's current controller lets it reuse that controller instead of
        // building a new one.
        builder.oldController = photoView.controller
        builder.controllerListener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                handleFinalImage(id, imageInfo, animatable)
            }

            fun handleFinalImage(s: String?, info: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(s, info, animatable)
                // The status is always reported as true here, once per final image.
                callback.onImageStatusChanged(position, true)
                // Resize the zoomable view to the loaded image's dimensions
                info?.let {
                    photoView.update(info.width, info.height);
                }
            }
        }
        photoView.controller = builder.build()
        // A failure to add is logged and swallowed, and the view is returned either way.
        try {
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } catch (e: Exception) {
            XlogManager.logInfo("photo_instantiate", e.message)
            e.printStackTrace()
        }
        return photoView
    }

    override fun getCount(): Int {
        return urls.size
    }

    fun setUrls(data: List<String>) {
        // An empty list is ignored, so after three URLs, setUrls(emptyList()) still leaves
        // getCount at 3.
        if (data.isNotEmpty()) {
            urls.clear()
            urls.addAll(data)
        }
    }
}
