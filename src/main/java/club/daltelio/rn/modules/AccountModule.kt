/*
 * Exposes account and login state to JavaScript under the name RNAccount, and each @ReactMethod
 * answers through the Promise passed in. The answers come from stored user info, session state or
 * preferences. login runs through TaskRunner and either resolves at once when a session already
 * exists, or opens the login page and resolves from that page's callback. The language-guide check
 * sits in the companion so it can be called without a module instance, and dismissLanguageGuide
 * writes the shown flag in AppPrefs. logOut hands its promise to LogoutHelper wrapped in
 * AccountModulePromiseCallback.
 */
package club.daltelio.rn.modules

import android.text.TextUtils
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.rn.utils.JsonConverter
import club.daltelio.system.LoginRouter
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.main.MainActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import org.json.JSONObject

class AccountModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNAccount"
    }

    companion object {
        /**
         * Any gate that fails returns false. The guide must not have been shown yet, the country
         * must be India, the current language code must be exactly "en", and the stored system
         * config must parse with languageGuideSwitch equal to 1. Only then does the stored version
         * flag decide the result. Example: an India user on "hi" gets false before the config is
         * parsed.
         */
        fun shouldShowLanguageGuide(): Boolean {
            if (AppPrefs.getInstance().isLanguageGuideShown) {
                return false
            }

            if (!CountryHelper.isIndia()) {
                return false
            }

            if (LanguageHelper.getCurrentLanguageCode() != "en") {
                return false
            }

            val systemConfig = AppPrefs.getInstance().systemConfig
            val config = JsonUtils.getInstance().fromJsonClass(systemConfig, Config::class.java)
            // A null parse result is treated the same as a switch value other than 1.
            if (config == null || config.languageGuideSwitch != 1) {
                return false
            }

            return AppPrefs.getInstance().isNeedShowLanguageGuideVersion
        }
    }

    @ReactMethod
    fun getLastLoginInfo(params: ReadableMap, promise: Promise) {
        val json = AppPrefs.getInstance().userInfo
        // A null or empty stored string resolves to an empty map rather than rejecting. Otherwise
        // the JSON text is converted into a WritableMap, and a malformed string makes the
        // JSONObject constructor throw.
        if (TextUtils.isEmpty(json)) {
            promise.resolve(WritableNativeMap())
        } else {
            XlogManager.logWarning("rn_account_module", "$json" + "getLastLoginInfo")
            promise.resolve(JsonConverter.toWritableMap(JSONObject(json)))
        }
    }

    @ReactMethod
    fun isLogin(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_account_module", "isLogin")
        promise.resolve(LoginSession.isLoggedIn)
    }

    @ReactMethod
    fun login(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_account_module", "login")
        // The session check and the login page launch are posted via TaskRunner rather than run on
        // the calling thread.
        TaskRunner.post {
            if (LoginSession.isLoggedIn) {
                val writableMap = Arguments.createMap()
                // Code 0 means logged in, so an existing session resolves with 0 without showing
                // any page.
                writableMap.putInt("code", 0)
                promise.resolve(writableMap)
                return@post
            }

            currentActivity?.let {
                LoginRouter.openLoginPage(it) { success ->
                    val writableMap = Arguments.createMap()
                    // Success maps to code 0 and failure to 1, giving JS the same map shape as the
                    // early return above.
                    writableMap.putInt("code", if (success) 0 else 1)
                    promise.resolve(writableMap)
                }
            }
        }
    }

    @ReactMethod
    fun logOut(params: ReadableMap, promise: Promise) {
        // Success and error from the logout helper reach JS as resolve and reject respectively.
        LogoutHelper.logout2(AccountModulePromiseCallback(promise))
    }

    @ReactMethod
    fun getLanguageGuideStatus(params: ReadableMap, promise: Promise) {
        promise.resolve(shouldShowLanguageGuide())
    }

    @ReactMethod
    fun dismissLanguageGuide(params: ReadableMap, promise: Promise) {
        AppPrefs.getInstance().markLanguageGuideShown()
        (currentActivity as? MainActivity)?.notifyPresenterStart()
        promise.resolve(true)
    }


}
