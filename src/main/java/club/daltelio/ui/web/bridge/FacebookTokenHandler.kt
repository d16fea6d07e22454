/*
 * Wraps FacebookLoginHelper so the page gets a JSON reply: buildResult(0, "") with an
 * "accessToken" property when a token came back, or buildResult(1, "") when the helper sent the
 * empty string.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction

class FacebookTokenHandler : JsHandler<String> {

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        FacebookLoginHelper.loginWithFacebook(baseView.context, object : CallBackFunction {
            override fun onCallBack(accessToken: String?) {
                // Only the exact empty string counts as failure, matching what FacebookLoginHelper
                // sends on cancel and on error.
                if (accessToken != "") {
                    val rlt = buildResult(0, "")
                    rlt.addProperty("accessToken", accessToken)
                    callback?.onCallBack(rlt.toString())
                } else {
                    val rlt = buildResult(1, "")
                    callback?.onCallBack(rlt.toString())
                }
            }
        })
    }
}
