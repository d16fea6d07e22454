/*
 * Takes a photo for the page and returns it as a base64 data URI. handle first asks for the CAMERA
 * permission, and only when it is granted does startCapture run. That method prepares a fixed
 * cache file shared through a FileProvider and reads optional limits from the JSON. It then
 * launches the camera for a result and, once the activity returns, scales and encodes the saved
 * file with ImageUtils. Every path ends in exactly one callback reply, with code 0 carrying an
 * image property and code 1 signalling any failure.
 */
package club.daltelio.ui.web.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import club.daltelio.FFApplication
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.result.ActivityResultInfo
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.ImageUtils
import club.daltelio.ui.album.model.PhotoInfo
import com.crashlytics.android.Crashlytics
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

/**
 * 调用相机拍摄获取图片
 *
 */
class CameraModule : JsHandler<String> {
    @SuppressLint("CheckResult")
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        // The context is cast to BaseActivity for the permission request; a denied permission
        // still answers code 1, so the page gets a reply either way.
        val activity = baseView.context as BaseActivity
        RxPermissions(activity)
            .request(Manifest.permission.CAMERA)
            .subscribe { granted: Boolean ->
                if (granted) {
                    //做权限放开后的事情
                    startCapture(baseView, data, callback)
                } else {
                    replyFailure(callback)
                }
            }

    }

    @SuppressLint("CheckResult")
    private fun startCapture(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val outDir = FFApplication.helper
            .application.cacheDir
        // One fixed cache file is reused, and deleting it first means the later exists check only
        // passes when this capture wrote a new photo.
        val file = File(outDir, "camera_temp.jpg")
        if (file.exists()) {
            file.delete()
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        // The camera app writes through this content URI, so the authority must match a
        // FileProvider the app declares.
        val uri: Uri = FileProvider.getUriForFile(baseView.context, "club.daltelio.fileprovider", file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val resInfoList = baseView.context.packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY)
        // Write and read permission on the URI goes to every activity that can handle the capture
        // intent, because which camera app the user picks is not known in advance.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            baseView.context.grantUriPermission(packageName, uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        var maxWidth = 640
        var compress = 90
        var maxKb = 500
        // Keys are read in order and a missing one throws, so the keys after it keep their
        // defaults: {"max_width":800} yields 800, 90 and 500.
        if (data != null) {
            try {
                val params = JsonParser().parse(data) as JsonObject
                maxWidth = params["max_width"].asInt
                compress = params["compress"].asInt
                maxKb = params["max_kb"].asInt
            } catch (e: Exception) {
                XlogManager.logInfo("module_openCamera", e.message)
                e.printStackTrace()
            }

        }
        // The returned result info is not inspected; success is judged only by whether the photo
        // file exists afterwards.
        ActivityResultLauncher(baseView.context as BaseActivity).startForResult(intent, 99)
            .subscribe({ activityResultInfo: ActivityResultInfo? ->
                if (file.exists()) {
                    try {
                        val photoInfo = PhotoInfo()
                        photoInfo.name = file.name
                        photoInfo.path = file.absolutePath
                        val bitmapInfo = ImageUtils.buildBitmapInfo(baseView.context, photoInfo, maxWidth, compress, maxKb)
                        // Builds a data URI the page can use directly, e.g.
                        // "data:image/jpeg;base64,..." when imageType is jpeg.
                        val imageBase64 = "data:image/" + bitmapInfo.imageType + ";base64," + ImageUtils.bitmapToBase64(bitmapInfo.bitmap)
                        val response = buildResult(0, "")
                        response.addProperty("image", imageBase64)
                        callback?.onCallBack(response.toString())
                    } catch (e: Exception) {
                        replyFailure(callback)
                        XlogManager.logInfo("module_openCamera", e.message)
                    }
                } else {
                    replyFailure(callback)
                    XlogManager.logInfo("module_openCamera", "photoPath not exists")
                }
            }) { throwable: Throwable ->
                XlogManager.logInfo("module_openCamera", throwable.message)
                // Launcher errors are logged and sent to Crashlytics before the code 1 reply.
                Crashlytics.logException(throwable)
                replyFailure(callback)
            }
    }

    /**
     * Shared failure reply with code 1 and an empty message.
     */
    private fun replyFailure(callback: CallBackFunction?) {
        callback?.onCallBack(buildResult(1, "").toString())
    }
}
