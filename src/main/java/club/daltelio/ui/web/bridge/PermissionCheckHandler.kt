/*
 * Opens the login page through LoginRouter with the raw request string and replies buildResult(0,
 * "") if the user ends up logged in, or buildResult(1, "") otherwise.
 */
package club.daltelio.ui.web.bridge

import android.annotation.SuppressLint
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.LoginRouter
import com.github.lzyzsd.jsbridge.CallBackFunction

class PermissionCheckHandler : JsHandler<String> {

    @SuppressLint("CheckResult")
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        // A null payload returns at once, so the page never gets a reply.
        data ?: return
        LoginRouter.openLoginPage(baseView.context, data) { loggedIn ->
            if (loggedIn) {
                val rlt = buildResult(0, "")
                callback?.onCallBack(rlt.toString())
            } else {
                val rlt =  buildResult(1, "")
                callback?.onCallBack(rlt.toString())
            }
        }
    }
}
