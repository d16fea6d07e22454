/*
 * Exposes device features to React Native JavaScript as the RNDevice module: navigation bar
 * height, notification state and settings, camera and album images, location, avatar upload,
 * encryption, image download, dominant image colour and contacts. Each method takes a ReadableMap
 * of options and a Promise, hands the work to a helper, and settles the promise from that helper's
 * callback. Several methods post their work through TaskRunner and rely on currentActivity being
 * set when that task runs. Replies built with getResponse pass 0 for success and 1, usually with a
 * message, for failure.
 */
package club.daltelio.rn.modules

import android.Manifest
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.app.NotificationManagerCompat
import club.daltelio.FFApplication
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.MyContacts
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.utils.ContactUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.TracedPage as IBaseView
import club.daltelio.rn.utils.JsonConverter
import club.daltelio.system.LocationFetcher
import club.daltelio.ui.sns.avatar.AvatarUploadDialog
import club.daltelio.ui.web.bridge.CameraModule
import club.daltelio.ui.web.bridge.ImagePickerModule
import club.daltelio.ui.web.bridge.RemoteImageHandler
import club.daltelio.ui.web.bridge.ResultCallback
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.util.ArrayList
import org.json.JSONObject

class DeviceModule(val reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {
    /**
     * JavaScript finds the module under this name, so changing it breaks every JS call site.
     */
    override fun getName(): String {
        return "RNDevice"
    }

    @ReactMethod
    fun getNavigationBarHeight(params: ReadableMap, promise: Promise) {
        val resources = BaseApplication.instance.resources
        // The navigation bar height is a framework dimension that the public resource class does
        // not expose, so it is looked up by name in the "android" package.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val height = resources.getDimensionPixelSize(resourceId)
        // pixel size converted by the refresh layout's density helper
        promise.resolve(com.scwang.smartrefresh.layout.util.DensityUtil.px2dp(height))
    }

    @ReactMethod
    fun isNotificationEnabled(params: ReadableMap, promise: Promise) {
        // Resolves with a boolean for this app's notification switch, as NotificationManagerCompat
        // reports it.
        promise.resolve(NotificationManagerCompat.from(reactContext).areNotificationsEnabled())
    }

    @ReactMethod
    fun openSettings(params: ReadableMap, promise: Promise) {
        // One Intent is reused for both attempts, so the fallback keeps FLAG_ACTIVITY_NEW_TASK and
        // the earlier extras. That flag is needed because the activity is started from a
        // non-activity context.
        val mIntent = Intent()
        val mContext = FFApplication.helper.getInstance()
        val applicationInfo = mContext.applicationInfo
        val packageName = reactContext.packageName
        try {
            mIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            mIntent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            mIntent.putExtra("app_package", packageName)
            mIntent.putExtra("app_uid", applicationInfo.uid)
            reactContext.startActivity(mIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            mIntent.putExtra("package", packageName)
            mIntent.data = Uri.fromParts("package", packageName, null)
            reactContext.startActivity(mIntent)
        }
        // Resolves with null once either start returns, without saying which screen opened.
        promise.resolve(null)
    }

    @ReactMethod
    fun getImageFromCamera(params: ReadableMap, promise: Promise) {
        TaskRunner.post(object : Runnable {
            override fun run() {
                // Missing keys fall back to 1080, 90 and 500. The values reach CameraModule as a
                // JSON string with snake_case keys.
                val maxWidth = if (params.hasKey("maxWidth")) params.getInt("maxWidth") else 1080
                val compress = if (params.hasKey("compress")) params.getInt("compress") else 90
                val maxKB = if (params.hasKey("maxKB")) params.getInt("maxKB") else 500

                val jsonCamera = JSONObject()
                jsonCamera.put("max_width", maxWidth)
                jsonCamera.put("compress", compress)
                jsonCamera.put("max_kb", maxKB)
                val camera = CameraModule()
                // The current activity must implement IBaseView; any other activity fails this
                // cast.
                val baseView = currentActivity as IBaseView
                camera.handle(baseView, jsonCamera.toString(), object : CallBackFunction {
                    override fun onCallBack(data: String?) {
                        // The answer is a JSON string. With an "image" field the promise resolves
                        // with a map holding that string. Otherwise it is rejected with the
                        // answer's code, or 1 when there is none; for example {"code":3} rejects
                        // with "3".
                        val finalResult = JSONObject(data)
                        val code = finalResult.optInt("code", 1)
                        if (finalResult.has("image")) {
                            val map = Arguments.createMap()
                            map.putString("image", finalResult.getString("image"))
                            promise.resolve(map)
                        } else {
                            promise.reject(code.toString(), "")
                        }
                    }
                })
            }
        })
    }

    @ReactMethod
    fun getImagesFromAlbum(params: ReadableMap, promise: Promise) {
        TaskRunner.post(object : Runnable {
            override fun run() {
                // These are the same defaults as the camera, plus a limit of 1 image.
                val maxWidth = if (params.hasKey("maxWidth")) params.getInt("maxWidth") else 1080
                val compress = if (params.hasKey("compress")) params.getInt("compress") else 90
                val limit = if (params.hasKey("limit")) params.getInt("limit") else 1
                val maxKB = if (params.hasKey("maxKB")) params.getInt("maxKB") else 500
                // Options travel as query parameters; with all defaults the query reads
                // max_width=1080&compress=90&limit=1&max_kb=500.
                val url = "appscheme://app.store.example/album?max_width=$maxWidth&compress=$compress&limit=$limit&max_kb=$maxKB"
                val picker = ImagePickerModule()
                val baseView = currentActivity as IBaseView
                picker.handle(baseView, url, object : CallBackFunction {
                    override fun onCallBack(data: String?) {
                        val finalResult = JSONObject(data)
                        val code = finalResult.optInt("code", 1)
                        // The "images" JSON array is converted with JsonConverter so it can go
                        // into the React map. Without it the promise is rejected with the answer's
                        // code, as in getImageFromCamera.
                        if (finalResult.has("images")) {
                            val map = Arguments.createMap()
                            val array = finalResult.getJSONArray("images")
                            val readableArray = JsonConverter.toWritableArray(array)
                            map.putArray("images", readableArray)
                            promise.resolve(map)
                        } else {
                            promise.reject(code.toString(), "")
                        }
                    }
                })
            }
        })
    }

    @ReactMethod
    fun requestLocation(params: ReadableMap, promise: Promise) {
        // The timeout defaults to 3 and is handed to LocationFetcher unchanged.
        val timeout = if (params.hasKey("timeout")) params.getInt("timeout") else 3
        TaskRunner.post(object : Runnable {
            override fun run() {
                val locationFetcher = LocationFetcher()
                locationFetcher.requestLocation(getTopActivity()!!, timeout, object : LocationFetcher.LocationCallback {
                    override fun onLocation(code: Int, location: Location?) {
                        // The response always carries code 0, and the callback's code is not
                        // passed on. Latitude and longitude are added only when a location
                        // arrived, so JS must check for them.
                        val finalResult = getResponse(0)
                        if (location != null) {
                            finalResult.putDouble("latitude", location.latitude)
                            finalResult.putDouble("longitude", location.longitude)
                        }
                        promise.resolve(finalResult)
                    }
                })
            }
        })
    }

    @ReactMethod
    fun uploadAvatar(params: ReadableMap, promise: Promise) {
        // This method reads "max_width" in snake_case, unlike the "maxWidth" key in the camera and
        // album methods.
        val maxWidth = if (params.hasKey("max_width")) params.getInt("max_width") else 1080
        val compress = if (params.hasKey("compress")) params.getInt("compress") else 90

        val avatarUploadDialog = AvatarUploadDialog.newInstance(maxWidth, compress)
        // The callback is attached before the dialog is shown. Both outcomes resolve rather than
        // reject, and failure carries code 1.
        avatarUploadDialog.setCallback(object : ResultCallback {
            override fun onSuccess() {
                promise.resolve(getResponse(0))
            }

            override fun onFailure() {
                promise.resolve(getResponse(1, "upload failed"))
            }
        })
        // Without a FragmentActivity there is no fragment manager to show the dialog, so the
        // promise resolves at once with code 1 and the dialog is dropped.
        if (currentActivity is FragmentActivity) {
            avatarUploadDialog.show((currentActivity as FragmentActivity).supportFragmentManager, AvatarUploadDialog.dialogTag())
        } else {
            promise.resolve(getResponse(1, "currentActivity error"))
        }

    }

    @ReactMethod
    fun encrypt(params: ReadableMap, promise: Promise) {
        val result = getResponse(0)
        val content = params.getString("data")
        // The "data" string is encrypted by AESEncryptUtil and returned under the same key with
        // code 0.
        result.putString("data", AESEncryptUtil.encrypt(content))
        promise.resolve(result)
    }

    @ReactMethod
    fun downloadImage(params: ReadableMap, promise: Promise) {
        // A missing "url" becomes an empty string, which is still passed to loadImage.
        val imageUrl = if (params.hasKey("url")) params.getString("url") else ""
        val remoteImageHandler = RemoteImageHandler()
        val callback = object : CallBackFunction {
            override fun onCallBack(data: String?) {
                // Whatever string RemoteImageHandler delivers, null included, is returned as
                // "image" with code 0; this method never rejects.
                val finalResult = getResponse(0)
                finalResult.putString("image", data)
                promise.resolve(finalResult)
            }
        }
        remoteImageHandler.loadImage(imageUrl!!, callback)
    }

    @ReactMethod
    fun getMainColorByImageURL(params: ReadableMap, promise: Promise) {
        val url = if (params.hasKey("url")) params.getString("url") else ""
        // The decoded image is fetched through Fresco's pipeline, and DominantColorSubscriber
        // settles the promise with a "#rrggbb" string or null. CallerThreadExecutor runs the
        // subscriber on the thread that delivers the result.
        val imageRequest = ImageRequest.fromUri(url)
        Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, FFApplication.helper.getInstance())
                .subscribe(DominantColorSubscriber(promise), CallerThreadExecutor.getInstance())
    }

    @ReactMethod
    fun getContacts(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "getContacts")
        TaskRunner.post(object : Runnable {
            override fun run() {
                val currentActivity = currentActivity
                // The READ_CONTACTS permission is requested for the activity that is current when
                // the task runs, and that activity must not be null.
                RxPermissions(currentActivity!!)
                        .request(Manifest.permission.READ_CONTACTS)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(granted: Boolean) {
                                if (granted) {
                                    ContactUtils.loadContacts(object : ContactUtils.ContactCallback {
                                        override fun onSuccess(contacts: ArrayList<MyContacts>) {
                                            // Gson serializes the contact list into one JSON
                                            // string placed under "data", so JS must parse it
                                            // again.
                                            val content = Gson().toJson(contacts)
                                            val result = getResponse(0)
                                            result.putString("data", content)
                                            promise.resolve(result)
                                        }

                                        override fun onError(errMsg: String?) {
                                            // A loading error and a refused permission both
                                            // resolve with code 1 and a message instead of
                                            // rejecting.
                                            promise.resolve(getResponse(1, errMsg!!))
                                        }
                                    })
                                } else {
                                    promise.resolve(getResponse(1, "获取权限失败"))
                                }
                            }


                        })
            }
        })
    }
}
