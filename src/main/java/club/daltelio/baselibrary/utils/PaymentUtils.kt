/*
 * Runs a Google Pay checkout for a web page. startPayment saves the page's jsbridge callback and
 * launches payment, the activity forwards its result to handlePaymentResult, and deliver turns the
 * outcome into JSON for the saved callback. The saved callback is the only state, so a new
 * startPayment replaces one that is still unanswered.
 */
package club.daltelio.baselibrary.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet
import com.google.android.apps.nbu.paisa.inapp.client.api.int_
import com.google.gson.JsonObject

/**
 * Google Pay (India) checkout: startPayment opens Google Pay with the order's payment request;
 * the page's callback then gets {"code": 0, "message": "", "data": paymentDataJson} when paid,
 * code 1 when cancelled and code 2 when Google Pay failed or is missing. One payment at a time.
 */
object PaymentUtils {

    /**
     * Must differ from the activity's other request codes, because handlePaymentResult recognises
     * its result by this value alone.
     */
    const val REQUEST_CODE_GOOGLE_PAY = 991

    private var callback: CallBackFunction? = null

    fun startPayment(activity: Activity, paymentInfo: String?, callback: CallBackFunction?) {
        this.callback = callback
        try {
            // paymentInfo goes to the payments client unchanged. A missing payment app surfaces as
            // ActivityNotFoundException and is answered at once with code 2.
            Wallet.getPaymentsClient().loadPaymentData(activity, paymentInfo, REQUEST_CODE_GOOGLE_PAY)
        } catch (e: ActivityNotFoundException) {
            deliver(2, "google pay not installed", null)
        }
    }

    /**
     * Called from the activity's onActivityResult; results of other requests are ignored.
     */
    fun handlePaymentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_GOOGLE_PAY) {
            return
        }
        when (resultCode) {
            // The result Intent, when present, is passed to int_.do__5, and what it returns
            // becomes the data field; a null Intent leaves data out.
            Activity.RESULT_OK -> deliver(0, "", data?.let { int_.do__5(it) })
            Activity.RESULT_CANCELED -> deliver(1, "cancel", null)
            else -> deliver(2, "google pay failed", null)
        }
    }

    fun clearCallback() {
        callback = null
    }

    private fun deliver(code: Int, message: String, paymentData: String?) {
        val result = JsonObject()
        result.addProperty("code", code)
        result.addProperty("message", message)
        if (paymentData != null) {
            result.addProperty("data", paymentData)
        }
        // The callback is taken and cleared before it runs, so it gets at most one answer, and a
        // startPayment made from inside it keeps its own new callback.
        val cb = callback
        callback = null
        cb?.onCallBack(result.toString())
    }
}
