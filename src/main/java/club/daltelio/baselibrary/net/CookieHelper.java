/*
 * Reads and writes WebView cookies through the shared CookieManager, almost always under
 * NetworkHelper.baseUrl. Most setters collect one value from another helper (preferences,
 * language, device, location, country or advertising id) and store it as a "name=value" cookie
 * through setCookie. Every write goes through setCookieForUrl, which logs failures and swallows
 * them. Reads fetch the whole cookie string for baseUrl and pull one value out of it with
 * findCookieValue. flushCookies persists pending writes, and clearCookies removes everything.
 */
package club.daltelio.baselibrary.net;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.language.LanguageHelper;
import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.statistic.adjust.AdjustTracker;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.baselibrary.utils.DateUtils;
import club.daltelio.baselibrary.utils.DeviceInfoUtils;
import club.daltelio.baselibrary.utils.LocationHelper;
import club.daltelio.baselibrary.utils.NetworkUtils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import com.blankj.utilcode.util.AppUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to maintain all the cookies in the app.
 *
 */

public class CookieHelper {

    /**
     * Set a raw cookie string, e.g. "key=value", for the base URL.
     */
    public static void setRawCookie(String cookie) {
        setCookieForUrl(NetworkHelper.baseUrl, cookie);
    }

    /**
     * Set cookie in the form of "name=value" for the base URL.
     */
    public static void setCookie(String name, String value) {
        setNamedCookie(NetworkHelper.baseUrl, name, value);
    }

    /**
     * Delete a cookie by setting expiration date to "Mon, 17 Oct 2011 10:47:11 UTC" (any past time will suffice)
     */
    public static void expireCookie(String name, String url) {
        // For example, name "uid" produces "uid=;expires=Mon, 17 Oct 2011 10:47:11 UTC;", which is
        // written for the given URL rather than for baseUrl.
        String expiryWord = "expires";
        String expired = "Mon, 17 Oct 2011 10:47:11 UTC";

        StringBuilder value = new StringBuilder(name);
        value.append("=;");
        value.append(expiryWord).append("=").append(expired).append(";");

        String expiryCookie = value.toString();
        CookieHelper.setCookieForUrl(url, expiryCookie);
    }

    /**
     * Set a cookie with expiration date.
     */
    public static void setCookieWithExpiry(String name, String value, Date expirationDate) {
        // The expiry text is the Date's toString() output for the given instant.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        GregorianCalendar cal = new GregorianCalendar(tz);
        cal.setTime(expirationDate);
        setCookieForUrl(NetworkHelper.baseUrl, name + "=" + value + ";expires=" + cal.getTime());
    }

    /**
     * The single write path: it turns cookie acceptance on before every write and catches any
     * Throwable, so none of the setters throw from here.
     */
    private static void setCookieForUrl(String url, String clubFactoryCookie) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, clubFactoryCookie);
        } catch (Throwable e) {
            XlogManager.INSTANCE.logInfo("cookie_set", e.getMessage());
            e.printStackTrace();
        }
    }

    private static void setNamedCookie(String url, String key, String value) {
        setCookieForUrl(url, key + "=" + value);
    }

    /**
     * Return all cookies that have been set so far.
     */
    public static String getAllCookies() {
        // Never returns null; with no cookies or on a failure the result is "", and the failure is
        // also reported to Crashlytics.
        String cookies = null;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String url = NetworkHelper.baseUrl;
            cookies = cookieManager.getCookie(url);
        } catch (Throwable e) {
            XlogManager.INSTANCE.logInfo("cookie_get", e.getMessage());
            Crashlytics.logException(e);
        }

        return cookies == null ? "" : cookies;
    }

    /**
     * Return the value of a cookie which was set with {@link #setCookie(String, String)}.
     *
     * @param cookieStr        a string which contains all the cookies
     * @param cookieLabelToGet the label of the cookie whose value is wanted. For example, if the original cookie set with {@link #setCookie(String, String)} is "abctest1=1", then "abctest1" is the option
     * @return the value of the cookie to be retrieved, or an empty string "" is none found.
     */
    public static String findCookieValue(String cookieStr, String cookieLabelToGet) {
        try {
            if (cookieStr != null && cookieStr.length() > 0) {
                // For example, with "a=1; uid=42" and label "uid", the segment " uid=42" matches
                // once trimmed and "42" is returned. The trailing "=" in the test keeps "uid" from
                // matching "uid2=…".
                String[] cookies = cookieStr.split(";");
                for (String cookie : cookies) {
                    if (cookie == null) {
                        continue;
                    }
                    if (cookie.trim().startsWith((cookieLabelToGet + "="))) {
                        // Everything after the first "=" is returned, so a value containing "="
                        // is kept whole; "a=" with nothing after yields "".
                        return cookie.split("=", 2)[1];
                    }
                }
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("cookie_get", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads cookies only from baseUrl, so cookies set for other URLs through setCookies or
     * expireCookie are not seen here.
     */
    public static String getCookieValue(String id) {
        return findCookieValue(getAllCookies(), id);
    }

    /**
     * Removes the cookies for every URL, not only baseUrl. Unlike the other methods this one has
     * no try/catch, so failures reach the caller.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            //noinspection deprecation
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Double quotes are removed, so a cookie value "\"123\"" gives "123"; a missing or empty
     * cookie gives "0".
     */
    public static String getUid() {
        String uid = CookieHelper.getCookieValue("uid");
        if (StringUtils.isNotEmpty(uid)) {
            if (uid.contains("\"")) {
                uid = uid.replaceAll("\"", "");
            }
        } else {
            uid = "0";
        }

        return uid;
    }

    /**
     * Unquoted in the same way as getUid, then parsed; a missing cookie or a non-numeric value
     * gives 0 (the latter is also logged).
     */
    public static long getReferralUid() {
        String uid = CookieHelper.getCookieValue("r_uid");
        if (StringUtils.isNotEmpty(uid)) {
            if (uid.contains("\"")) {
                uid = uid.replaceAll("\"", "");
            }
        } else {
            uid = "0";
        }
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            XlogManager.INSTANCE.logInfo("cookie_getuser", e.getMessage());
            e.printStackTrace();
        }

        return 0;
    }

    public static void setDefaultChannel() {
        // Writes the same "channel" cookie as setChannel, and whichever is called last wins.
        CookieHelper.setCookie("channel", "googlePlay");
    }

    public static void setChannel(String channel) {
        CookieHelper.setCookie("channel", channel);
    }

    public static void setSource(String utmSource) {
        // The source cookie expires 86400 * 1000 ms, that is 24 hours, after the call.
        CookieHelper.setCookieWithExpiry("source", utmSource, new Date(System.currentTimeMillis() + 86400 * 1000));
    }

    /**
     * Set the stored device token, if any.
     */
    public static void setDeviceToken() {
        // Nothing is written when no token is stored, so an earlier device_token cookie stays as
        // it was.
        String token = AppPrefs.getInstance().getFcmEndpointArn();
        if (!TextUtils.isEmpty(token)) {
            CookieHelper.setCookie("device_token", token);
        }
    }

    public static void setOsVersion() {
        CookieHelper.setCookie("os_version", "Android_" + Build.VERSION.RELEASE);
    }

    public static void setScreenWidth() {
        CookieHelper.setCookie("screen_width", String.valueOf(ScreenUtils.getScreenWidth()));
    }

    public static void setScreenHeight() {
        CookieHelper.setCookie("screen_height", String.valueOf(ScreenUtils.getScreenHeight()));
    }

    public static void setCurrentLanguage() {
        // Resolves the current code and then maps it to its cookie form, for example "pt" becomes
        // "pt-BR".
        CookieHelper.setCookie("language", LanguageHelper.getCookieLocale(LanguageHelper.getCurrentLanguageCode()));
    }

    public static void setLanguageCode(String languageCode) {
        CookieHelper.setCookie("language", LanguageHelper.getCookieLocale(languageCode));
    }

    public static void setAndroidId() {
        CookieHelper.setCookie("android_id", DeviceInfoUtils.getAndroidId());
    }

    public static void setTmpAuthorization(String tmp) {
        CookieHelper.setCookie("tmp_authorization", tmp);
    }

    /**
     * Android phone model
     */
    public static void setModel() {
        CookieHelper.setCookie("model", DeviceInfoUtils.getDeviceModel());
    }

    public static void setTimeZone() {
        CookieHelper.setCookie("time_zone", DateUtils.INSTANCE.getTimeZoneName());
    }

    public static void setSdkVersion() {
        try {
            // The value is prefixed, for example version name "2.3" gives "android_2.3".
            CookieHelper.setCookie("v", "android_" + AppUtils.getAppVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not write cookies here; it only asks the Adjust tracker to sync its ad id.
     */
    public static void updateStatistics() {
        AdjustTracker.INSTANCE.syncAdid();
    }

    /**
     * Set system device token
     */
    public static void setSystemDeviceToken(String deviceToken) {
        try {
            CookieHelper.setCookie("system_device_token", deviceToken);
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("cookie_sync", e.getMessage());
            e.printStackTrace();
        }
    }

    public static void setCountry() {
        // Only an array of exactly two entries is used: [0] as the country name and [1] as the
        // code in lower case. For example {"India", "IN"} gives country_code "in". Anything else
        // is ignored.
        String[] countries = CountryHelper.loadCountryInfo();
        if (countries != null && countries.length == 2) {
            countries[1] = countries[1].toLowerCase();
            CookieHelper.setCookie("country_code", countries[1]);
            CookieHelper.setCookie("country_name", countries[0]);
        }
    }

    public static void setGender() {
        String gender = AppPrefs.getInstance().getSelectGender();
        if (StringUtils.isEmpty(gender)) {
            // Falls back to "F" when no gender has been chosen.
            gender = "F";
        }
        CookieHelper.setCookie("gender", gender);
    }

    public static void setCoordinate() {
        Location location = LocationHelper.getInstance().getLastKnownGpsLocation();
        if (location != null) {
            // Longitude comes first, then latitude, separated by a comma; nothing is written until
            // a last known GPS fix exists.
            CookieHelper.setCookie("coordinate", location.getLongitude() + "," + location.getLatitude());
        }
    }

    /**
     * Synchronize internal cookie storage
     */
    public static void syncLocalCookies() {
        // Stored cookies are a JSON object of name to value, each copied into a baseUrl cookie. If
        // parsing fails, the exception is logged and pairs already written stay in place.
        String cookieStorage = AppPrefs.getInstance().getCookieStorage();
        if (!TextUtils.isEmpty(cookieStorage)) {
            try {
                JSONObject jsonObject = new JSONObject(cookieStorage);
                Iterator it = jsonObject.keys();

                while (it.hasNext()) {
                    String key = (String) it.next();
                    // getString also turns non-string JSON values into text, so a number 5 is
                    // written as "5".
                    String value = jsonObject.getString(key);
                    CookieHelper.setCookie(key, value);
                }
            } catch (JSONException e) {
                XlogManager.INSTANCE.logInfo("cookie_synclocal", e.getMessage());
                e.printStackTrace();
            }
        }
    }


    public static void setNetworkSpeed(long networkSpeed) {
        CookieHelper.setCookie("network_speed", String.valueOf(networkSpeed));
    }

    public static void setNetworkType(Context context) {
        String networkType = NetworkUtils.getNetworkType(context);
        CookieHelper.setCookie("network_type", networkType);
    }

    /**
     * Set Google Ads Identifier
     * <p>Runs on a background thread
     */
    public static void setGoogleAdsId() {
        // The advertising id lookup blocks, so it runs on its own thread, and the cookie is
        // written some time after this method returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.instance);
                    advertisingId = adInfo.getId();
                } catch (Exception e) {
                    XlogManager.INSTANCE.logInfo("cookie_syncgoogle", e.getMessage());
                    e.printStackTrace();
                }

                // If the lookup failed, advertisingId is still null and is concatenated as the
                // text "null".
                CookieHelper.setCookie("google_ads_id", advertisingId);
            }
        });

        thread.start();
    }

    /**
     * The first call while the preference says new writes "yes" and clears that preference, so
     * every later call writes "no".
     */
    public static void setNewCustomer() {
        if (AppPrefs.getInstance().isNewCustomer()) {
            CookieHelper.setCookie("isNew_customer", "yes");
            AppPrefs.getInstance().markNotNewCustomer();
        } else {
            CookieHelper.setCookie("isNew_customer", "no");
        }
    }

    /**
     * Returns "yes", "no", or "" when setNewCustomer has not yet set the cookie.
     */
    public static String isNewCustomer() {
        return CookieHelper.getCookieValue("isNew_customer");
    }

    /**
     * Splits the string on ";" and writes each piece, untrimmed, for the target URL; null or empty
     * input writes nothing.
     */
    public static void setCookies(String target, String cookies) {
        if (StringUtils.isEmpty(cookies)) {
            return;
        }

        String[] cookieArr = cookies.split(";");

        for (int i = 0; i < cookieArr.length; i++) {
            setCookieForUrl(target, cookieArr[i]);
        }
    }

    public static void setAdjustKey(String adjustKey) {
        // Empty or null keys are skipped, which keeps any adjust_key written earlier.
        if (TextUtils.isEmpty(adjustKey)) {
            return;
        }

        CookieHelper.setCookie("adjust_key", adjustKey);
    }


    /**
     * Force the cookies to be written to persistent storage immediately
     */
    public static void flushCookies() {
        // Flushing only happens on Lollipop and later; on older versions this method does nothing.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("cookie_flush", e.getMessage());
            Crashlytics.logException(e);
        }
    }
}
