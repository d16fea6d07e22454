/*
 * Reports the status bar height in dp to the page, read from the platform's status_bar_height
 * dimension and converted from pixels with ScreenUtils.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction

class StatusBarModule : JsHandler<String> {
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val resourceId = baseView.context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int
        // getIdentifier returns 0 when the resource is absent, and in that case a fixed 25 is sent
        // instead of a converted value.
        if (resourceId > 0) {
            statusBarHeight = ScreenUtils.px2dp(baseView.context, baseView.context.resources.getDimensionPixelSize(resourceId).toFloat())
        } else {
            statusBarHeight = 25
        }
        val response = buildResult(0, "")
        response.addProperty("height", statusBarHeight)
        callback?.onCallBack(response.toString())
    }
}
