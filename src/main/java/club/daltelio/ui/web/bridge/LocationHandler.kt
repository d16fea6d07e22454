/*
 * Serves a bridge request for the device location: the requested precision goes to a new
 * LocationFetcher, and its result becomes a JSON object with code, an empty message and optional
 * latitude and longitude. That object is pushed into the page through window.CFNative.setLocation
 * and also returned through the bridge callback.
 */
package club.daltelio.ui.web.bridge

import android.app.Activity
import android.location.Location
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.LocationFetcher
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject

class LocationHandler : JsHandler<Int> {
    fun requestLocation(baseView: TracedPage, precision: Int?, bridgeCallback: CallBackFunction?) {
        // A missing precision returns without any reply to the page.
        if (precision == null) return
        val fetcher = LocationFetcher()
        // The page's context must be an Activity; any other context throws here.
        fetcher.requestLocation(baseView.context as Activity, precision, object : LocationFetcher.LocationCallback {
            override fun onLocation(resultCode: Int, locationRes: Location?) {
                val result = JsonObject()
                result.addProperty("code", resultCode)
                result.addProperty("message", "")
                if (locationRes != null) {
                    val location = JsonObject()
                    location.addProperty("latitude", locationRes.latitude)
                    location.addProperty("longitude", locationRes.longitude)
                    result.add("location", location)
                }
                // The JSON is wrapped in single quotes, so the page receives it as a string.
                baseView.webView?.runJavascript("window.CFNative.setLocation('$result')")
                bridgeCallback?.onCallBack(result.toString())
            }
        })
    }

    override fun handle(baseView: TracedPage, data: Int?, callback: CallBackFunction?) = requestLocation(baseView, data, callback)
}
