/*
 * Opens the uri from the page's JSON outside the web view and answers code 0 when an activity is
 * started, or code 1 when it is not.
 */
package club.daltelio.ui.web.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

/**
 * 使用浏览器打开链接
 *
 */
class OpenUriModule : JsHandler<String> {
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        var ffJsonResp: String
        try {
            val params = JsonParser().parse(data).asJsonObject
            val uri = params["uri"].asString
            if (uri.startsWith("intent://")) {
                val intent : Intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                if (baseView.context.packageManager.queryIntentActivities(intent, 0).size > 0) {
                    (baseView.context as Activity).startActivityIfNeeded(intent, -1)
                    ffJsonResp = buildResult(0, "").toString()
                } else {
                    ffJsonResp = buildResult(1, "").toString()
                }
            } else {
                // Success is set before startActivity; if that call throws, for instance for an
                // unhandled scheme, or if the uri key is missing, the catch replaces the reply
                // with code 1.
                ffJsonResp = buildResult(0, "").toString()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                baseView.context.startActivity(intent)
            }
        } catch (throwable: Throwable) {
            XlogManager.logInfo("module_browser", throwable.message)
            ffJsonResp = buildResult(1, "").toString()
            throwable.logException()
        }

        callback?.onCallBack(ffJsonResp)
    }
}
