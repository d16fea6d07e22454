/*
 * Takes a JSON event from the page and sends it on to Facebook, Firebase and Adjust. trackEvent
 * reads a name per platform under "event", turns "params" into a Bundle, using putJsonParam and
 * jsonToBundle for nested values, and logs to each platform whose name is non-empty. For Adjust,
 * revenue and currency are first taken out of the bundle. sendResult replies 0 on success and 1 on
 * missing data or any exception, and the finally block posts the raw payload to the cflog host
 * whatever the outcome.
 */
package club.daltelio.ui.web.bridge.analytics

import android.os.Bundle
import android.text.TextUtils
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.TrackApi
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.view.TracedPage
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.internal.functions.Functions

class TrackEventHandler(firebaseAnalytics: FirebaseAnalytics, appEventsLogger: AppEventsLogger) : AnalyticsBridge<String>(firebaseAnalytics, appEventsLogger) {

    companion object {
        /**
         * Keys inside the "event" object that hold the event name for each platform.
         */
        const val FIREBASE = "firebase"
        const val FACEBOOK = "facebook"
        const val ADJUST_ANDROID = "adjust_android"
    }

    fun trackEvent(baseView: TracedPage, mwsbData: String?, bridgeCallback: CallBackFunction?) {
        // This return sits before the try, so the finally block and its cflog post do not run.
        if (mwsbData == null) {
            sendResult(1, bridgeCallback)
            return
        }
        try {
            val gson = JsonParser()
            val json = gson.parse(mwsbData)
            val jsonObject = json.getAsJsonObject()
            // This early return still runs the finally block.
            val event = if (jsonObject.has("event").not()) {
                sendResult(1, bridgeCallback)
                return
            } else {
                jsonObject.getAsJsonObject("event")
            }

            var firebaseKey = ""
            var facebookKey = ""
            var adjustKey = ""

            // An absent key leaves the name empty, which later skips that platform.
            if (event.has(FIREBASE)) {
                firebaseKey = event.get(FIREBASE).getAsString()
            }

            if (event.has(FACEBOOK)) {
                facebookKey = event.get(FACEBOOK).getAsString()
            }
            if (event.has(ADJUST_ANDROID)) {
                adjustKey = event.get(ADJUST_ANDROID).getAsString()
            }

            val bundle = Bundle()
            if (jsonObject.has("params")) {
                val params = jsonObject.getAsJsonObject("params")

                val keys = params.keySet()
                for (key in keys) {
                    val element = params.get(key)
                    // Boolean and null primitives are dropped; numbers are stored as doubles, so
                    // {"revenue": 5} becomes 5.0.
                    if (element.isJsonPrimitive()) {
                        val primitiveValue = element.getAsJsonPrimitive()
                        if (primitiveValue.isString()) {
                            bundle.putString(key, primitiveValue.getAsString())
                        } else if (primitiveValue.isNumber()) {
                            bundle.putDouble(key, primitiveValue.getAsNumber().toDouble())
                        }
                    } else if (TextUtils.isEmpty(firebaseKey).not()) {
                        putJsonParam(bundle, key, element)
                    }
                }
            }

            if (TextUtils.isEmpty(facebookKey).not()) {
                logFacebookEvent(facebookKey, bundle)
            }

            if (TextUtils.isEmpty(firebaseKey).not()) {
                logFirebaseEvent(firebaseKey, bundle)
            }

            if (TextUtils.isEmpty(adjustKey).not()) {
                var revenue: Double? = null
                var currency: String? = null
                if (bundle.containsKey("revenue")) {
                    // Numeric params were stored with putDouble, so this cast holds for them; a
                    // string revenue fails the cast and ends in the catch with reply 1.
                    revenue = bundle.get("revenue") as Double?
                    if (revenue != null) {
                        bundle.remove("revenue")
                    }
                }
                if (revenue != null) {
                    // Currency is read only alongside a revenue; removing both keys keeps them out
                    // of the Adjust params.
                    if (bundle.containsKey("currency")) {
                        currency = bundle.get("currency") as String?
                        if (currency != null) {
                            bundle.remove("currency")
                        }
                    }
                    logRevenueEvent(adjustKey, revenue, currency, bundle)
                } else {
                    logGeneralEvent(adjustKey, bundle)
                }

            }
            sendResult(0, bridgeCallback)
        } catch (ex: Exception) {
            // Any parse or cast failure, for example a JSON array at the top level, is logged to
            // Crashlytics with the raw payload.
            Crashlytics.log("addLog json $mwsbData exception ${ex.message}")
            sendResult(1, bridgeCallback)
            return
        } finally {
            // forward the raw event to the cflog host when enabled
            if (AppPrefs.getInstance().isCflogState) {
                // Errors of this request go only to ErrorLogger and never reach the page.
                RetrofitManager.getService(TrackApi::class.java).postThirdPartyEvent(mwsbData, "${AppPrefs.getInstance().cflogHost}/third_event")
                        .subscribe(Functions.emptyConsumer(), ErrorLogger)
            }
        }
    }

    private fun putJsonParam(bundle: Bundle, key: String, element: JsonElement) {
        // Array elements that are not objects are skipped; each object becomes its own Bundle.
        if (element.isJsonArray()) {
            val array = element.getAsJsonArray()
            val values = ArrayList<Bundle>()
            array.forEach {
                if (it is JsonObject) {
                    values.add(jsonToBundle(it))
                }
            }
            bundle.putParcelableArrayList(key, values)
        } else if (element.isJsonObject()) {
            val innerJson = element.getAsJsonObject()
            bundle.putParcelable(key, jsonToBundle(innerJson))
        }
    }

    private fun jsonToBundle(element: JsonObject): Bundle {
        val bundle = Bundle()
        element.entrySet().forEach {
            val key = it.key
            val item = element.get(it.key)
            // A nested object or array inside the object throws here, which ends in the catch of
            // trackEvent.
            val primitiveValue = item.getAsJsonPrimitive()
            if (primitiveValue.isNumber()) {
                bundle.putDouble(key, item.getAsDouble())
            } else if (primitiveValue.isString()) {
                bundle.putString(key, item.getAsString())
            }
        }
        return bundle
    }

    /**
     * Wraps the code with an empty message and replies only when a callback exists.
     */
    private fun sendResult(code: Int, bridgeCallback: CallBackFunction?) {
        val result = buildResult(code, "")
        bridgeCallback?.onCallBack(result.toString())
    }

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) = trackEvent(baseView, data, callback)
}
