/*
 * Maps JavaScript set, get, getCookies and delete calls under RNCookie directly onto CookieHelper.
 * key and value are read from params, and each promise resolves with the helper's result or with
 * null.
 */
package club.daltelio.rn.modules

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CookieModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {
    override fun getName(): String {
        return "RNCookie"
    }

    @ReactMethod
    fun set(params: ReadableMap, promise: Promise) {
        CookieHelper.setCookie(params.getString("key"), params.getString("value"))
        promise.resolve(null)
    }

    @ReactMethod
    fun `get`(params: ReadableMap, promise: Promise) {
        promise.resolve(CookieHelper.getCookieValue(params.getString("key")))
    }

    @ReactMethod
    fun getCookies(params: ReadableMap, promise: Promise) {
        // The resolved value is whatever getAllCookies returns, so its shape on the JS side is
        // decided by CookieHelper.
        promise.resolve(CookieHelper.getAllCookies())
    }

    @ReactMethod
    fun `delete`(params: ReadableMap, promise: Promise) {
        // Deletion expires the cookie for baseUrl only, so cookies set for other hosts stay.
        CookieHelper.expireCookie(params.getString("key"), NetworkHelper.baseUrl)
        promise.resolve(null)
    }
}
