/*
 * Forwards the JS unread-count call to UdeskUnreadHelper, with AccountModulePromiseCallback
 * turning the helper's result into the reply to the JS promise.
 */
package club.daltelio.rn.modules

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * Customer-service chat for JS, registered as "RNUdesk".
 */
class UdeskModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNUdesk"
    }

    @ReactMethod
    fun getUnreadCount(params: ReadableMap, promise: Promise) {
        UdeskUnreadHelper.getUnreadCount(AccountModulePromiseCallback(promise))
    }
}
