/*
 * Exposes one call to JavaScript under RNCart that posts a new Checks event on the default
 * EventBus and resolves at once with null, ignoring params.
 */
package club.daltelio.rn.modules

import club.daltelio.check.Checks
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.greenrobot.eventbus.EventBus

class CartModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {
    override fun getName(): String {
        return "RNCart"
    }

    @ReactMethod
    fun updateCartCount(params: ReadableMap, promise: Promise) {
        EventBus.getDefault().post(Checks())
        promise.resolve(null)
    }
}
