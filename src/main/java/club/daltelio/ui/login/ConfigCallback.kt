/*
 * Copies the email and password patterns from a successful config response into StringUtils. A
 * missing field keeps the current pattern, and errors are ignored.
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.ui.login.model.Config

class ConfigCallback : ResponseObserver<Config>() {
    override fun onSuccess(resObj: Config?) {
        resObj?.emailRegx?.let { StringUtils.emailRegx = it }
        resObj?.pwdRegx?.let { StringUtils.pwdRegx = it }
    }

    override fun showError(message: String) {
    }
}
