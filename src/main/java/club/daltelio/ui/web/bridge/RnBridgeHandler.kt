/*
 * Logs the user out for a web page and answers with a code 0 result on success or a code 1 result
 * on error.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.rn.modules.LogoutHelper
import club.daltelio.rn.modules.PromiseCallback
import com.github.lzyzsd.jsbridge.CallBackFunction

class RnBridgeHandler : JsHandler<String> {
    override fun handle(baseView: TracedPage, parameter: String?, callback: CallBackFunction?) {

        LogoutHelper.logout2(object : PromiseCallback {
            override fun onSuccess(data: Any?) {
                val json = buildResult(0, "")
                if (callback != null) {
                    callback.onCallBack(json.toString())
                }
            }

            // The error code and message are not forwarded; the page only sees code 1 with an
            // empty message.
            override fun onError(code: String, message: String) {
                val json = buildResult(1, "")
                if (callback != null) {
                    callback.onCallBack(json.toString())
                }
            }

        })
    }
}
