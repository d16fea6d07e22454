/*
 * Exposes Google Pay to React Native JavaScript as the RNGoogle module: one method reports
 * readiness and the other starts a payment. Readiness comes from do__2 through a two-method
 * callback, and the payment result reaches JS through PromiseResultCallback.
 */
package club.daltelio.rn.modules

import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.PaymentUtils
import club.daltelio.reactnative.RNActivity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.dorlera.cashfreesdk.do__2

/**
 * isGooglePayReady never reads its params argument.
 */
@Suppress("UNUSED_PARAMETER")
class GooglePayModule(val reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNGoogle"
    }

    @ReactMethod
    fun isGooglePayReady(params: ReadableMap, promise: Promise) {
        // do__5 resolves with code 0 and if__4 with code 1; neither path rejects.
        do__2.if__4().do__12(reactContext, object : do__2.if__2 {
            override fun do__5() {
                promise.resolve(getResponse(0, "google pay ready"))
            }

            override fun if__4() {
                promise.resolve(getResponse(1, "google pay not ready"))
            }
        })
    }

    @ReactMethod
    fun triggerGooglePay(params: ReadableMap, promise: Promise) {
        try {
            // Without an RNActivity or "paymentInfo", a log line is written and the promise
            // is rejected.
            if (currentActivity is RNActivity && params.hasKey("paymentInfo")) {
                val rnActivity: RNActivity = currentActivity as RNActivity
                val paymentInfo = params.getString("paymentInfo")!!
                // The payment result string resolves the promise unchanged through
                // PromiseResultCallback.
                PaymentUtils.startPayment(rnActivity, paymentInfo, PromiseResultCallback(promise))
            } else {
                XlogManager.logInfo("rn_google_trigger", "params error")
                promise.reject("rn_google_trigger", "params error")
            }
        } catch (e: Exception) {
            // Anything thrown while reading params or starting the payment is logged and rejected
            // with its message under the same code.
            XlogManager.logInfo("rn_google_trigger", e.message)
            promise.reject("rn_google_trigger", e.message)
        }
    }
}
