/*
 * Adapts a JS-bridge callback to a React promise, resolving it with null and ignoring the
 * callback's data.
 */
package club.daltelio.rn.modules

import com.facebook.react.bridge.Promise
import com.github.lzyzsd.jsbridge.CallBackFunction

internal class PromiseResolveCallback(private val promise: Promise) : CallBackFunction {

    override fun onCallBack(data: String?) {
        promise.resolve(null)
    }

}
