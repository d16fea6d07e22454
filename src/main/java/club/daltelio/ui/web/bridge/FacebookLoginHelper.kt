/*
 * Starts a Facebook login that asks for the "email" read permission and reports the outcome
 * through the bridge callback as a bare string: the access token on success, and an empty string
 * on cancel or error. Only a BaseActivity can host the login, because its callback manager
 * receives the result. Any other context, or null, returns without calling back. Exceptions thrown
 * while starting are logged and reported, and the callback is not invoked in that case either.
 */
package club.daltelio.ui.web.bridge

import android.annotation.SuppressLint
import android.content.Context
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.view.BaseActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.lzyzsd.jsbridge.CallBackFunction

object FacebookLoginHelper {

    fun loginWithFacebook(context: Context?, callback: CallBackFunction?) {
        try {
            val baseActivity = context as? BaseActivity ?: return
            LoginManager.getInstance()
                .logInWithReadPermissions(
                    baseActivity,
                    listOf("email")
                )
            LoginManager.getInstance().registerCallback(
                baseActivity.getCallbackManager(),
                object : FacebookCallback<LoginResult> {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(loginResult: LoginResult) {
                        callback?.onCallBack(loginResult.accessToken.token)
                    }

                    override fun onCancel() {
                        // The empty string is the only failure signal, and FacebookTokenHandler
                        // relies on it.
                        callback?.onCallBack("")
                    }

                    override fun onError(exception: FacebookException) {
                        callback?.onCallBack("")
                    }
                })
        } catch (e: Exception) {
            XlogManager.logInfo("module_fb", e.message)
            logException(e)
        }
    }
}
