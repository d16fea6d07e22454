/*
 * Completes a login handed over by a web page: it stores the profile, writes the session cookies
 * and closes the verification and password screens.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.JsonUtils2
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.login.inputpassword.InputPasswordActivity
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.presenter.LoginPresenter
import club.daltelio.ui.login.verify.VerifyActivity
import com.blankj.utilcode.util.ActivityUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.json.JSONObject

class UserProfileLoginHandler : JsHandler<String> {

    companion object LoginSaver {
        /**
         * Writes the three session cookies, clears the temporary authorization, then flushes the
         * cookie store.
         */
        fun saveCredentials(showAccount: String?, uid: String?, authorization: String) {
            CookieHelper.setCookie("uid", showAccount)
            CookieHelper.setCookie("r_uid", uid)
            CookieHelper.setCookie("Authorization", authorization)
            CookieHelper.setTmpAuthorization("")
            CookieHelper.flushCookies()
        }
    }

    override fun handle(baseView: TracedPage, parameter: String?, callback: CallBackFunction?) {
        val userProfileResult = JSONObject(parameter)
        // Only a userProfileDTO object that decodes to LoginData changes anything; otherwise the
        // call has no effect.
        val userProfile = userProfileResult.optJSONObject("userProfileDTO")
        if (userProfile != null) {
            val userProfileJson = userProfile.toString()
            val loginData = JsonUtils2.fromJson<LoginData>(userProfileJson)
            if (loginData != null) {
                // The stored profile takes its login type from LoginPresenter rather than from the
                // page's data.
                loginData.loginType = LoginPresenter.loginType
                AppPrefs.getInstance().userInfo = JsonUtils2.toJson(loginData)
                // A null authorization is stored as an empty Authorization cookie.
                saveCredentials(loginData.showAccount, loginData.uid, loginData.authorization ?: "")
                // Closes any open verification and password screens once the session is saved.
                ActivityUtils.finishActivity(VerifyActivity::class.java)
                ActivityUtils.finishActivity(InputPasswordActivity::class.java)
            }
        }
    }
}
