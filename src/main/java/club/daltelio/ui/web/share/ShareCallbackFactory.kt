/*
 * Adapts a share callback to the web bridge. Error, cancel and finish are each forwarded to the
 * matching report method on the given handler. The error code is dropped, and only the message
 * travels on.
 */
package club.daltelio.ui.web.share

import club.daltelio.ui.share.NoOpShareCallback
import com.github.lzyzsd.jsbridge.CallBackFunction

fun createShareListener(bridgeCallback: CallBackFunction?, shareCommonModule: BaseShareHandler<String?>): NoOpShareCallback {
    return object : NoOpShareCallback() {

        override fun onError(error: Int, message: String?) {
            shareCommonModule.reportFailure(message, bridgeCallback)
        }

        override fun onCancel() {
            shareCommonModule.reportCancel(bridgeCallback)
        }

        override fun onFinish() {
            shareCommonModule.reportSuccess(bridgeCallback)
        }
    }
}
