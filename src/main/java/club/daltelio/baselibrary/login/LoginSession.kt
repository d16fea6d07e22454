package club.daltelio.baselibrary.login

import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import com.crashlytics.android.Crashlytics

object LoginSession {

    /**
     * whether the user is logged in, that is to say, an Authorization cookie is present
     */
    val isLoggedIn: Boolean
        get() {
            // Any failure reading cookies counts as logged out, after being logged.
            try {
                val cookies = CookieHelper.getAllCookies()
                if (!TextUtils.isEmpty(cookies)) {
                    val authCookie = CookieHelper.findCookieValue(cookies, "Authorization")
                    return !TextUtils.isEmpty(authCookie)
                }
            } catch (e: Exception) {
                XlogManager.logInfo("login_get", e.message)
                Crashlytics.logException(e)
            }

            return false
        }

    /**
     * clear session
     */
    fun clearSession() {
        try {
            val oldCookies = CookieManager.getInstance().getCookie(NetworkHelper.baseUrl)
            // With no cookies for the base URL, nothing is cleared at all.
            if (oldCookies == null || oldCookies.isEmpty()) {
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 removeAllCookies replaces the deprecated removeAllCookie; a null
                // callback means the result is not reported.
                CookieManager.getInstance().removeAllCookies(null)
            } else {
                CookieManager.getInstance().removeAllCookie()
            }

            // All cookies are wiped, then every one except Authorization, session_id and those
            // whose name starts with uid is written back. So this drops the login and keeps the
            // others.
            for (oldCookie in oldCookies.split(";".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()) {
                // Trims every character up to and including space, not just whitespace, around
                // each entry.
                val oldCookieTrimmed = oldCookie.trim { it <= ' ' }
                if (oldCookieTrimmed.startsWith("Authorization=") || oldCookieTrimmed.startsWith("session_id=") || oldCookieTrimmed.startsWith("uid")) {
                    continue
                }

                CookieHelper.setRawCookie(oldCookieTrimmed)
            }
        } catch (e: Exception) {
            XlogManager.logInfo("login_out", e.message)
            Crashlytics.logException(e)
        }
    }
}
