/*
 * Each @ReactMethod only picks the handler for its target; the shared share() does the work in a
 * task posted through TaskRunner. That task looks up the BaseActivity of the calling page by the
 * params' root tag, builds the handler with that activity's CallbackManager, and passes the params
 * to shareString. The promise is only ever resolved, never rejected: every outcome, including a
 * missing activity, arrives as a response code.
 */
package club.daltelio.rn.modules

import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.modules.share.ShareHandlerFaceBookMessenger2
import club.daltelio.rn.modules.share.ShareHandlerFacebook2
import club.daltelio.rn.modules.share.ShareHandlerSnapchat2
import club.daltelio.rn.modules.share.ShareHandlerTwitter2
import club.daltelio.rn.modules.share.ShareHandlerWhatsapp2
import club.daltelio.rn.modules.share.ShareModule2
import club.daltelio.rn.utils.JsonConverter
import club.daltelio.ui.share.NoOpShareCallback
import com.facebook.CallbackManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * Social sharing for JS, registered as "RNShare". The params are the share content (type 0 text,
 * 1 and 2 images), read the same way as a web page's share request. Each share resolves with code
 * 0 on success, 1 with a message on failure and 2 on cancel.
 */
class ShareModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNShare"
    }

    @ReactMethod
    fun shareToFacebook(params: ReadableMap, promise: Promise) {
        share(params, promise) { ShareHandlerFaceBookMessenger2(it) }
    }

    @ReactMethod
    fun shareToMessenger(params: ReadableMap, promise: Promise) {
        share(params, promise) { ShareHandlerFacebook2(it) }
    }

    @ReactMethod
    fun shareToWhatsApp(params: ReadableMap, promise: Promise) {
        // The WhatsApp, Snapchat and Twitter handlers take no CallbackManager; the lambda ignores
        // the one it is given.
        share(params, promise) { ShareHandlerWhatsapp2() }
    }

    @ReactMethod
    fun shareToSnapchat(params: ReadableMap, promise: Promise) {
        share(params, promise) { ShareHandlerSnapchat2() }
    }

    @ReactMethod
    fun shareToTwitter(params: ReadableMap, promise: Promise) {
        share(params, promise) { ShareHandlerTwitter2() }
    }

    /**
     * Shares from the page's activity, whose CallbackManager carries the Facebook result back.
     */
    private fun share(params: ReadableMap, promise: Promise, handler: (CallbackManager) -> ShareModule2<String>) {
        TaskRunner.post(Runnable {
            val activity = getTopActivity(getRootTag(params)) as? BaseActivity
            // A page with no activity, or one that is not a BaseActivity, resolves with code 1 and
            // nothing is shared.
            if (activity == null) {
                promise.resolve(getResponse(1, "currentActivity error"))
                return@Runnable
            }
            // The whole params map goes to the handler as one JSON string.
            handler(activity.getCallbackManager()).shareString(activity, JsonConverter.toJsonObject(params).toString(), object : NoOpShareCallback() {
                override fun onFinish() {
                    promise.resolve(getResponse(0))
                }

                override fun onCancel() {
                    promise.resolve(getResponse(2))
                }

                override fun onError(errorCode: Int, message: String?) {
                    // A null error message resolves as empty text rather than null.
                    promise.resolve(getResponse(1, message ?: ""))
                }
            })
        })
    }
}
