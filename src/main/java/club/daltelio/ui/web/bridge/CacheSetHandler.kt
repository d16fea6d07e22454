/*
 * Stores a key, a value and an optional timeout in CacheModule from a JSON request, and always
 * replies with buildResult(0, ""), even when the payload is not an object and nothing was stored.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.rn.modules.CacheModule
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CacheSetHandler : JsHandler<String> {

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val jsEle = JsonParser().parse(data)
        if (jsEle is JsonObject) {
            val key = if (jsEle.has("key")) jsEle.get("key").asString else ""
            val value = if (jsEle.has("value")) jsEle.get("value").asString else ""
            // Absent fields default to an empty key, an empty value and a timeout of -1, which is
            // passed straight to CacheModule.put.
            val timeout = if (jsEle.has("timeout")) jsEle.get("timeout").asLong else -1L

            CacheModule.put(key, value, timeout)
        }
        callback?.onCallBack(buildResult(0, "").toString())
    }
}
