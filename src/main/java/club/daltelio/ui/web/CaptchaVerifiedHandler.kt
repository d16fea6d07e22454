/*
 * Turns the page's captcha-verified call into a LoginPlaceholder event on EventBus, posted
 * directly rather than through TaskRunner.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.ui.login.signup.LoginPlaceholder
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

internal object CaptchaVerifiedHandler: BridgeHandler {
    override fun handler(data: String?, callback: CallBackFunction?) {
        EventBus.post(LoginPlaceholder())
    }
}
