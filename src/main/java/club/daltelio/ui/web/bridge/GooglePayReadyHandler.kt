/*
 * Passes the page's context to do__2.if__4().do__12 and answers the web page from its listener:
 * code 0 with "google pay ready" when do__5 fires, and code 1 with "google pay not ready" when
 * if__4 fires.
 */
package club.daltelio.ui.web.bridge

import android.annotation.SuppressLint
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dorlera.cashfreesdk.do__2
import com.google.gson.JsonObject

class GooglePayReadyHandler : JsHandler<String> {

    @SuppressLint("CheckResult")
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        do__2.if__4().do__12(baseView.context, object : do__2.if__2 {
            override fun if__4() {
                replyPayStatus(false, callback)
            }

            override fun do__5() {
                replyPayStatus(true, callback)
            }
        })
    }

    private fun replyPayStatus(isReady: Boolean, callback: CallBackFunction?) {
        // Unlike the other handlers, this one builds the reply directly instead of through
        // buildResult, setting only "code" and "message".
        val rlt = JsonObject()
        if (isReady) {
            rlt.addProperty("code", 0)
            rlt.addProperty("message", "google pay ready")
        } else {
            rlt.addProperty("code", 1)
            rlt.addProperty("message", "google pay not ready")
        }
        callback?.onCallBack(rlt.toString())
    }
}
