/*
 * Ignores the request data and fetches the unread count from UdeskUnreadHelper. It replies with
 * buildResult(0, "") plus an "info" property, or with buildResult(1, "") on error, dropping the
 * error code and message.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.rn.modules.PromiseCallback
import club.daltelio.rn.modules.UdeskUnreadHelper
import club.daltelio.rn.utils.JsonConverter
import com.facebook.react.bridge.ReadableMap
import com.github.lzyzsd.jsbridge.CallBackFunction

class RnModuleHandler : JsHandler<String> {

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        UdeskUnreadHelper.getUnreadCount(object : PromiseCallback {
            override fun onSuccess(any: Any?) {
                val rlt = buildResult(0, "")
                // The result is cast to ReadableMap, converted to JSON and stored as a string, so
                // the page must parse "info" a second time.
                rlt.addProperty("info", JsonConverter.toJson(any as ReadableMap).toString())
                callback?.onCallBack(rlt.toString())
            }

            override fun onError(code: String, message: String) {
                val rlt = buildResult(1, "")
                callback?.onCallBack(rlt.toString())
            }
        })
    }
}
