/*
 * Creates and recycles FFWebView instances. obtain builds a new FFWebView for the given page and
 * logs the error and returns null if construction throws. release detaches the view from its
 * parent and releases it. It then clears its page link and passes it to WebViewPool.dispatch.
 */
package club.daltelio.ui.web

import android.content.MutableContextWrapper
import android.view.ViewGroup

import club.daltelio.FFApplication
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.view.TracedPage

class WebViewManager {

    companion object {

        @JvmStatic
        fun obtain(baseView: TracedPage): FFWebView? {
            var webView : FFWebView? = null
            try {
                webView = FFWebView(baseView)
            } catch (e : Exception) {
                XlogManager.logInfo("web_manager", e.message)
            }

            return webView
        }

        @JvmStatic
        fun release(ffWebView : FFWebView?) {
            if (ffWebView == null) {
                return
            }

            if (ffWebView.parent != null && ffWebView.parent is ViewGroup) {
                val parent = ffWebView.parent
                (parent as ViewGroup).removeView(ffWebView)
            }

            ffWebView.release()

            // Rebasing the wrapper onto the application context keeps the released view from
            // holding the page's context.
            if (ffWebView.context is MutableContextWrapper) {
                (ffWebView.context as MutableContextWrapper).baseContext = FFApplication.INSTANCE.getAppContext()
            }

            ffWebView.setBaseView(null)
            WebViewPool.dispatch(ffWebView)
        }
    }
}
