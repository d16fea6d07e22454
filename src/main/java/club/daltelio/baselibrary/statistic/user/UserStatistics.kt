/*
 * Lazily reads user and device attributes from cookies and from the network state, and caches each
 * one in a private field. When no valid value is found, a getter returns a fixed default. Setters
 * ignore empty strings, so they can replace a cached value but never clear it.
 */
package club.daltelio.baselibrary.statistic.user

import android.text.TextUtils
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.NetworkUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.TracedPage

object UserStatistics {
    private var uid: String? = null

    private var gaId: String? = null

    private var androidId: String? = null

    private var network: String? = null

    private var gender: String? = null

    private var countryCode: String? = null

    fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    fun getUid(): String {
        if (TextUtils.isEmpty(uid)) {
            // Unlike the other getters, this one stores the "0" default. The cookie is then not
            // read again unless setUid replaces the value.
            var temp = CookieHelper.getCookieValue("r_uid")
            if (!StringUtils.isValid(temp)) {
                temp = "0"
            }
            uid = temp
        }
        return uid!!
    }

    fun getGaId(): String {
        if (TextUtils.isEmpty(gaId)) {
            val temp = CookieHelper.getCookieValue("_ga")
            if (!TextUtils.isEmpty(temp)) {
                // 去掉前6个字符的前缀
                gaId = temp!!.substring(6)
            }
            // The "0" default is returned for this call but not stored in gaId.
            if (!StringUtils.isValid(gaId)) {
                return "0"
            }
        }
        return gaId!!
    }

    fun getAndroidId(): String {
        if (TextUtils.isEmpty(androidId)) {
            androidId = CookieHelper.getCookieValue("android_id")
            // As with gaId, the default is returned, not stored.
            if (!StringUtils.isValid(androidId)) {
                return "0"
            }
        }
        return androidId!!
    }

    fun getGender(): String {
        if (TextUtils.isEmpty(gender)) {
            gender = CookieHelper.getCookieValue("gender")
            if (!StringUtils.isValid(gender)) {
                return "M"
            }
        }
        return gender!!
    }

    fun getCountryCode(): String {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CookieHelper.getCookieValue("country_code")
            if (!StringUtils.isValid(countryCode)) {
                return "in"
            }
        }
        return countryCode!!
    }

    fun setUid(uid: String) {
        if (!TextUtils.isEmpty(uid)) {
            this.uid = uid
        }
    }

    fun getNetwork(): String {
        if (TextUtils.isEmpty(network)) {
            // Later calls reuse this value unless it came back empty; setNetwork can replace it.
            network = NetworkUtils.getNetworkType(BaseApplication.instance)
        }
        return network!!
    }

    fun setCountryCode(countryCode: String) {
        if (!TextUtils.isEmpty(countryCode)) {
            this.countryCode = countryCode
        }
    }

    fun setNetwork(network: String) {
        if (!TextUtils.isEmpty(network)) {
            this.network = network
        }
    }

    /**
     * JvmStatic lets Java call this on UserStatistics directly, without INSTANCE. The view state
     * is simply the page id.
     */
    @JvmStatic
    fun getViewState(baseView: TracedPage): Int {
        return baseView.getPageId()
    }

}
