/*
 * Bridges a CallBackFunction result to a React promise, resolving it with the data string as
 * given, null included.
 */
package club.daltelio.rn.modules

import com.facebook.react.bridge.Promise
import com.github.lzyzsd.jsbridge.CallBackFunction

internal class PromiseResultCallback(private val promise: Promise) : CallBackFunction {

    override fun onCallBack(data: String?) {
        promise.resolve(data)
    }
}
