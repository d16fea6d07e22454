/*
 * Contract for handlers called from web pages, each taking a decoded argument and a reply
 * callback.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject

/**
 * Handler of JsBridge
 */
interface JsHandler<T> {

    fun handle(baseView: TracedPage, data: T?, callback: CallBackFunction?)

    /**
     * Shared reply envelope; buildResult(1, "") serializes to {"code":1,"message":""}, and callers
     * add their own properties.
     */
    fun buildResult(code: Int, message: String?): JsonObject {
        val json = JsonObject()
        json.addProperty("code", code)
        json.addProperty("message", message)
        return json
    }


    companion object
}
