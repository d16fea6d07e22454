/*
 * Reads a CacheModule entry named by the request's "key" and replies with buildResult(0, "") plus
 * a "data" property, or buildResult(1, "") when the payload is not a JSON object.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.rn.modules.CacheModule
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CacheGetHandler : JsHandler<String> {

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val jsEle = JsonParser().parse(data)
        if (jsEle is JsonObject) {
            // A missing key becomes the empty string, and a missing entry replies with an empty
            // "data" rather than an error.
            val key = if (jsEle.has("key")) jsEle.get("key").asString else ""
            val rlt = buildResult(0, "")
            rlt.addProperty("data", CacheModule.get(key) ?: "")
            callback?.onCallBack(rlt.toString())
            return
        }
        val rlt = buildResult(1, "")
        callback?.onCallBack(rlt.toString())
    }
}
