/*
 * Adapts a React Native Promise to PromiseCallback: onSuccess resolves with the result and onError
 * rejects with the given code and message.
 */
package club.daltelio.rn.modules

import com.facebook.react.bridge.Promise

class AccountModulePromiseCallback(private val promise: Promise) : PromiseCallback {

    override fun onSuccess(result: Any?) {
        promise.resolve(result)
    }

    override fun onError(code: String, message: String) {
        promise.reject(code, message)
    }

}
