/*
 * Contract through which a login reports its outcome: cancelled, succeeded with LoginData, or
 * failed with a message.
 */
package club.daltelio.ui.login.thirdparty

import club.daltelio.ui.login.model.LoginData

interface LoginCallback {
    fun onCancel()
    fun onLoginSuccess(loginData: LoginData)
    fun onLoginError(errorMessage: String)
}
