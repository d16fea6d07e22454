/*
 * Bridges a JS-bridge share request to the platform handlers. handle turns the request data into a
 * string and calls the subclass's shareString. It passes a listener that maps the share outcome
 * onto the bridge callback as success, cancel or failure.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.web.share.BaseShareHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

abstract class ShareModule2<T> : BaseShareHandler<T>(null) {

    /**
     * Shares the content given as ShareContent JSON, reporting to the listener.
     */
    abstract fun shareString(activity: Activity, shareContentString: String?, shareListener: NoOpShareCallback)

    /**
     * baseView must be an Activity at runtime or the cast throws. Null data reaches shareString as
     * null. onError drops errorCode and reports only the message.
     */
    override fun handle(baseView: TracedPage, data: T?, callback: CallBackFunction?) {
        shareString(baseView as Activity, data?.toString(), object : NoOpShareCallback() {
            override fun onFinish() = reportSuccess(callback)

            override fun onCancel() = reportCancel(callback)

            override fun onError(errorCode: Int, message: String?) = reportFailure(message, callback)
        })
    }
}
