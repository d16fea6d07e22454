/*
 * Reports a share outcome to the page in two ways. It runs share_gift_callback in the WebView,
 * when one exists. When a bridge callback is given, it also sends the string form of buildResult.
 * The codes are 0 for success, 1 for failure with its message and 2 for cancel.
 */
package club.daltelio.ui.web.share

import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.web.bridge.PermissionHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

abstract class ShareResultReporter<T>(private val mView: BaseWebView?) : PermissionHandler<T>() {
    fun reportSuccess(callbackContext: CallBackFunction?) {
        mView?.runJavascript("share_gift_callback(true)")
        callbackContext?.onCallBack(buildResult(0, "").toString())
    }

    fun reportFailure(message: String?, callbackContext: CallBackFunction?) {
        mView?.runJavascript("share_gift_callback(false)")
        callbackContext?.onCallBack(buildResult(1, message).toString())
    }

    fun reportCancel(callbackContext: CallBackFunction?) {
        mView?.runJavascript("share_gift_callback()")
        callbackContext?.onCallBack(buildResult(2, "").toString())
    }
}
