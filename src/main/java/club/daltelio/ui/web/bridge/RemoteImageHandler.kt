/*
 * Fetches an image by URL for a web page and returns it as a base64 data URI. handle reads the url
 * field from the JSON argument and calls loadImage with a wrapper that turns an image string into
 * a code 0 result with an image property and an empty string into a code 1 result. loadImage
 * decodes the image through the Fresco pipeline and posts its answer through TaskRunner.
 */
package club.daltelio.ui.web.bridge

import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.ImageUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class RemoteImageHandler : JsHandler<String> {

    private fun sendEmpty(callback: CallBackFunction?) {
        if (callback != null) {
            callback!!.onCallBack("")
        }
    }

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        // A missing argument, like malformed JSON or a missing url below, gets a bare empty string
        // rather than a JSON result.
        if (data == null) {
            sendEmpty(callback)
            return
        }

        try {
            val json = JsonParser().parse(data)
            val url = json.asJsonObject.get("url").asString
            loadImage(url, CallBackFunction { image ->
                if (image != "") {
                    val resultjson: JsonObject = buildResult(0, "")
                    resultjson.addProperty("image", image)
                    if (callback != null) {
                        callback!!.onCallBack(resultjson.toString())
                    }
                } else {
                    val resultjson: JsonObject = buildResult(1, "")
                    if (callback != null) {
                        callback!!.onCallBack(resultjson.toString())
                    }
                }
            })
        } catch (e: Exception) {
            sendEmpty(callback)
        }
    }


    fun loadImage(url: String, cb: CallBackFunction?) {
        val req = ImageRequest.fromUri(url)
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(req, FFApplication.helper.instance)
        val dataSubscriber: DataSubscriber<CloseableReference<CloseableImage>> = object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                // Fresco releases the bitmap given to BaseBitmapDataSubscriber after this call
                // returns, so a copy is taken before the encoding that TaskRunner.post defers.
                val copy = bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
                TaskRunner.post(Runnable { cb?.onCallBack("data:image/jpeg;base64," + ImageUtils.bitmapToBase64(copy)) })
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                // Failure sends an empty string, which the wrapper in handle turns into a code 1
                // result.
                TaskRunner.post(Runnable { sendEmpty(cb) })
            }
        }
        // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so the
        // callbacks only copy and hand off work.
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance())
    }

}
