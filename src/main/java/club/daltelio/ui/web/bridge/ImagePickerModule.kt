/*
 * Opens a picker screen routed from the URI string the page sends and returns the chosen images as
 * base64 data URIs. The images arrive through an EventBus BitmapInfoListHolder event rather than
 * the activity result. handle therefore stores the callback and registers this instance before
 * launching, and onEvent later unregisters it and answers the stored callback.
 */
package club.daltelio.ui.web.bridge

import android.annotation.SuppressLint
import android.net.Uri
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.check.BitmapInfoListHolder
import club.daltelio.system.ImageUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonArray
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 图片选择器
 *
 */
class ImagePickerModule : JsHandler<String> {
    private var callback: CallBackFunction? = null
    private var view: TracedPage? = null

    @Subscribe
    fun onEvent(photosEvent: BitmapInfoListHolder) {
        // The sticky event is removed and the subscriber unregistered first, so one pick answers
        // only once and the same list is not delivered again.
        EventBus.getDefault().removeStickyEvent(photosEvent)
        EventBus.getDefault().unregister(this)
        val infoList = photosEvent.bitmaps
        if (infoList != null && infoList.size > 0) {
            val images = JsonArray()
            // Entries with a null bitmap are skipped, so images can hold fewer items than the
            // list; a null or empty list answers code 1.
            infoList.forEach {
                if (it?.bitmap != null) {
                    images.add("data:image/" + it.imageType + ";base64," + ImageUtils.bitmapToBase64(it.bitmap))
                }
            }
            val response = buildResult(0, "")
            response.add("images", images)
            callback?.onCallBack(response.toString())
            return
        }
        callback?.onCallBack(buildResult(1, "").toString())
    }

    @SuppressLint("CheckResult")
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        // With null data nothing is registered or launched, and the callback is never answered.
        data?.let {
            this.callback = callback
            this.view = baseView
            EventBus.getDefault().register(this)
            val build1 = Router.buildIntent(baseView.context, Uri.parse(it))

            // the picked images arrive through onEvent, so the result itself is ignored
            ActivityResultLauncher(baseView.context as BaseActivity).startForResult(build1, 99)
                    .subscribe({ }, { })
        }
    }
}
