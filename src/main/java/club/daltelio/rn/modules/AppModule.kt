/*
 * Bridges app and device information to JavaScript as the RNApp module. Fixed values (host,
 * version string, user agent) are handed over through getConstants, while every @ReactMethod logs
 * its name and then answers through its promise. Some methods read state (country, locale, the
 * stored bundle config's version), setLanguage changes it, and updateRNBundle only posts an event
 * on the default EventBus. The two token methods resolve only when their sign-in helper calls
 * back. Several result maps come from getResponse with a code of 0 or 1.
 */
package club.daltelio.rn.modules

import android.os.Build
import android.webkit.WebSettings
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.utils.SpHelper
import club.daltelio.rn.update.bundle.IntHolder
import club.daltelio.system.AppInstallChecker
import club.daltelio.ui.web.bridge.FacebookLoginHelper
import club.daltelio.ui.web.bridge.GoogleSignInHandler
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

class AppModule(val reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNApp"
    }

    // 返回一些原生常量：host、appVersion、userAgent
    override fun getConstants(): Map<String, Any> {
        val constants = HashMap<String, Any>()
        constants["host"] = NetworkHelper.baseUrl
        constants["appVersion"] = "6.4.1"
        try {
            // On API 17 and above the WebView's default agent is used. Below that, or if
            // WebSettings throws a RuntimeException, the http.agent system property is used
            // instead, and every branch appends the same suffix.
            constants["userAgent"] =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    WebSettings.getDefaultUserAgent(reactContext) + " android_webview android_native_navbar version2"
                } else {
                    System.getProperty("http.agent") + " android_webview android_native_navbar version2"
                }
        } catch (e: RuntimeException) {
            constants["userAgent"] = System.getProperty("http.agent") + " android_webview android_native_navbar version2"
        }
        return constants
    }

    @ReactMethod
    fun getCountryCode(params: ReadableMap, promise: Promise) {
        val countryCode = CountryHelper.getCountryCode()
        XlogManager.logWarning("rn_app_module", "getCountryCode")
        promise.resolve(countryCode)
    }

    @ReactMethod
    fun getRNVersion(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "getRNVersion")
        // An empty stored path, a missing file or a config without a version field all resolve to
        // an empty string. A file that exists but holds invalid JSON makes JSONObject throw.
        val configPath: String =
            SpHelper.getItemPrefs().getStringOrEmpty("prefLatestConfigPath")
        var version = ""
        if (configPath != "") {
            val configFile = File(configPath)
            if (configFile.exists()) {
                val configJsonStr =
                    FileInputStream(configFile).readBytes().toString(Charsets.UTF_8)
                val json = JSONObject(configJsonStr)
                version = json.optString("version", "")
            }
        }
        promise.resolve(version)
    }

    @ReactMethod
    fun getLocale(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "getLocale")
        promise.resolve(LanguageHelper.getCurrentLanguageCode())
    }

    @ReactMethod
    fun updateRNBundle(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "updateRNBundle")
        // rootTag defaults to -1 when JS omits it, and the value is wrapped in IntHolder for the
        // event's subscribers. The promise resolves as soon as post returns, not after any update
        // work finishes.
        val rootTag = if (params.hasKey("rootTag")) params.getInt("rootTag") else -1
        EventBus.getDefault().post(IntHolder(rootTag))
        promise.resolve(null)
    }

    @ReactMethod
    fun getFacebookToken(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "getFacebookToken")
        // The promise resolves only from the helper's callback, with code 0 and the returned
        // string under data. This method itself never rejects.
        FacebookLoginHelper.loginWithFacebook(getTopActivity()) { data: String ->
            promise.resolve(getResponse(0).also { it.putString("data", data) })
        }
    }

    @ReactMethod
    fun getGoogleToken(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "getGoogleToken")
        val googleSignInHandler = GoogleSignInHandler()
        // As with Facebook, the resolve happens only inside the handler's callback, with code 0
        // and the token string under data.
        googleSignInHandler.initialize(getTopActivity()!!) { data: String ->
            promise.resolve(getResponse(0).also { it.putString("data", data) })
        }
    }

    @ReactMethod
    fun getPackageIsExist(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "getPackageIsExist")
        // The key field carries the package name to test; installed resolves with code 0, not
        // installed with code 1.
        val packageName = params.getString("key")
        if (AppInstallChecker.isPackageInstalled(Utils.getApp(), packageName!!)) {
            promise.resolve(getResponse(0))
        } else {
            promise.resolve(getResponse(1))
        }
    }

    @ReactMethod
    fun setLanguage(params: ReadableMap, promise: Promise) {
        XlogManager.logWarning("rn_app_module", "setLanguage")
        val locale = params.getString("locale")
        // The locale string is passed through as given, and the promise resolves with code 0
        // whatever setLanguage does with it.
        LanguageHelper.setLanguage(locale)
        promise.resolve(getResponse(0))
    }
}
