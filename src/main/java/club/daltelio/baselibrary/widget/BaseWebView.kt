/*
 * Extends the JS-bridge web view with one helper that runs a JavaScript string, choosing the call
 * by platform level.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet

import com.github.lzyzsd.jsbridge.BridgeWebView

open class BaseWebView : BridgeWebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun runJavascript(jsCode: String) {
        // From API 19 evaluateJavascript runs the code without navigating and, with no callback,
        // drops its result; older levels load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(jsCode, null)
        } else {
            loadUrl("javascript:$jsCode")
        }
    }
}
