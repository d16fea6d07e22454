/*
 * Opens browsers and routes from React Native under the name "RNRouter", and closes pages. Each
 * method except closeModalPage posts its work to TaskRunner and resolves the promise from inside
 * the posted task. openURL completes relative paths, sends "/native_rn" paths to the native router
 * and all other URLs to UriRouter, then applies the requested transition.
 */
package club.daltelio.rn.modules

import android.app.Activity
import android.content.Intent
import android.net.Uri
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.reactnative.RNTransparentActivity
import club.daltelio.system.UriRouter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * Uri 跳转
 */
class RouterModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    @ReactMethod
    fun openBrowser(params: ReadableMap, promise: Promise) {
        TaskRunner.post(Runnable {
            val uri = params.getString("uri")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            (currentActivity)?.startActivity(intent)
            promise.resolve(null)
        })
    }

    @ReactMethod
    fun openURL(params: ReadableMap, promise: Promise) {
        TaskRunner.post(Runnable {
            var url = params.getString("uri")
            if (url != null && url.startsWith("/")) {
                // A path starting with "/" is joined to the base URL minus its last character, so
                // a base "host/" with "/a" gives "host/a".
                url = NetworkHelper.baseUrl.substring(0, NetworkHelper.baseUrl.length - 1) + url
            }
            val uri = Uri.parse(url)
            // Missing keys default to a "default" open and a "right" slide.
            val openType = if (params.hasKey("openType")) params.getString("openType") else "default"
            val animType = if (params.hasKey("animType")) params.getString("animType") else "right"
            if (uri.path == "/native_rn") {
                // native 层统一处理
                val activity = currentActivity
                val context = if (activity != null) activity else FFApplication.helper.context
                val intent = Router.buildIntent(context, uri)
                intent.putExtras(Arguments.toBundle(params))
                // A "modal" open sends the routed intent to RNTransparentActivity and marks it
                // transparent, keeping the routed data and extras.
                if (openType.equals("modal")) {
                    intent.putExtra("transparent", true)
                    intent.setClass(context, RNTransparentActivity::class.java)
                }
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-activity context, such as the application context used when no activity is
                // current.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context?.startActivity(intent)
            } else {
                UriRouter.openUrl(currentActivity, url)
            }
            // The override applies to the transition just started; modal pages and unknown
            // animType values get no override.
            if (!openType.equals("modal") && animType != null) {
                when (animType) {
                    "left" -> currentActivity?.overridePendingTransition(R.anim.base_slide_from_left, R.anim.base_slide_no_change)
                    "right" -> currentActivity?.overridePendingTransition(R.anim.base_slide_from_right, R.anim.base_slide_no_change)
                    "top" -> currentActivity?.overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
                    "bottom" -> currentActivity?.overridePendingTransition(R.anim.base_slide_to_bottom, R.anim.base_slide_no_change)
                    "fade" -> currentActivity?.overridePendingTransition(R.anim.base_fade, R.anim.base_slide_no_change)
                }
            }
            promise.resolve(null)
        })
    }

    @ReactMethod
    fun closePage(params: ReadableMap, promise: Promise) {
        TaskRunner.post(Runnable {
            var activity = currentActivity
            if (activity == null) {
                // When React has no current activity, the activity owning the page's root tag, or
                // the static fallback, is finished instead.
                activity = getTopActivity(getRootTag(params))
            }
            activity?.finish()
            promise.resolve(null)
        })
    }

    @ReactMethod
    fun closeModalPage(params: ReadableMap, promise: Promise) {
        // Resolves at once without closing anything.
        promise.resolve(null)
    }

    override fun getName(): String {
        return "RNRouter"
    }
}
