/*
 * Turns the page's JSON object string into a flat string map and records it as a statistics event
 * for the page. Every non-null member goes through asString, so members that are not plain values
 * are turned into text or throw. Any failure is logged with the raw payload and reported to
 * Crashlytics. The callback is never invoked, so the page gets no reply.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.exception.StatParamsException
import club.daltelio.baselibrary.view.TracedPage
import com.crashlytics.android.Crashlytics
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Hashtable

class AnalyticsEventHandler : JsHandler<String> {

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        data?.let {
            try {
                val json = JsonParser().parse(data)

                // A payload that parses to anything but an object, such as an array, is silently
                // ignored.
                if (json is JsonObject) {
                    val jsObj = json.entrySet()
                    val params = Hashtable<String, Any?>()
                    for (entry in jsObj) {
                        val key = entry.key
                        val element = entry.value
                        // JSON nulls are dropped, not stored, since Hashtable rejects null values.
                        if (element !is JsonNull) {
                            val value = element.asString
                            params[key] = value
                        }
                    }
                    // A missing "mid" or "et" is only reported; the event is still recorded below.
                    if (!params.containsKey("mid") || !params.containsKey("et")) {
                        Crashlytics.logException(StatParamsException())
                    }
                    StatEventManager.recordEvent(params, baseView)
                }
            } catch (e: Exception) {
                XlogManager.logInfo("addEvent_execute", e.message)
                Crashlytics.log(data)
                Crashlytics.logException(e)
            }
        }

    }
}
