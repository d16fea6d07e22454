/*
 * Collects deferred deep links from five sources: Facebook app links, a Google Analytics
 * preferences key, a first-open server call, the stored install referrer and a stored Adjust
 * referrer. Each source fills its own field. Two seconds after the sources start, one value is
 * picked by a fixed priority and opened at most once. Values that arrive later are stored but not
 * opened. The static started flag stops a second collection in the same process, and a preset
 * deepLinkUri is opened directly instead of collecting.
 */
package club.daltelio.ui.home

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import club.daltelio.FFApplication
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.net.retrofit.CookieHeaderInterceptor as BaseInterceptor
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.utils.UriEncodeUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.system.UriRouter
import club.daltelio.ui.main.dataservice.IMainService
import com.adjust.sdk.Adjust
import com.crashlytics.android.Crashlytics
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.disposables.Disposable
import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject

class DeferredDeeplinkHandler(private val activity: BaseActivity) {

    /**
     * Becomes true only when the delayed selection runs; handleJsMessage opens nothing before
     * that.
     */
    private var ready: Boolean = false
    /**
     * Set by openUri, so handleJsMessage opens at most one link for each instance.
     */
    private var linkOpened: Boolean = false

    private var googleDeeplink: String? = null
    private var facebookDeeplink: String? = null
    private var googleUac: String? = null
    private var googlePlay: String? = null
    private var adjustLink: String? = null

    fun handleDeepLink(activity: Activity, forceLaunchJs: Boolean = false) {
        val isNewCustomer = CookieHelper.isNewCustomer()
        // Returns early when the customer cookie says "no" or when a run has already started in
        // this process. forceLaunchJs skips both checks.
        if (!forceLaunchJs && ("no" == isNewCustomer || started)) {
            return
        }
        // A preset URI opens immediately and skips collection, and started stays unchanged.
        if (deepLinkUri != null) {
            openUri(activity, deepLinkUri!!)
            return
        }
        // Set before the asynchronous sources start, so a repeated call that arrives during the
        // two-second wait returns early.
        started = true
        observeAppLinks()
        listenDeeplinkPrefs()
        fetchAppFirstOpen()

        handleGoogleReferrer()
        readAdjustLink()

        // after two seconds, open the first deferred deeplink that has arrived
        TaskRunner.runNowOrPostDelayed({
            ready = true

            // Priority runs Facebook, Google Analytics preference, first-open response, install
            // referrer, then Adjust. For example, if only googlePlay and adjustLink are set,
            // googlePlay is chosen.
            val deeplink = when {
                facebookDeeplink != null -> {
                    facebookDeeplink
                }
                googleDeeplink != null -> {
                    googleDeeplink
                }
                googleUac != null -> {
                    googleUac
                }
                googlePlay != null -> {
                    googlePlay
                }
                adjustLink != null -> {
                    adjustLink
                }
                else -> null
            }

            // Reports every source, chosen or not, whether or not anything is opened.
            reportDeferredDeeplink()

            if (deeplink != null) {
                handleJsMessage(deeplink)
            }
        }, 2, TimeUnit.SECONDS)
    }

    private fun reportDeferredDeeplink() {
        val json = JSONObject()
        // A missing source is sent as an empty string, so all five keys are always present in the
        // report.
        json.put("facebook", facebookDeeplink ?: "")
        json.put("google_ddl", googleDeeplink ?: "")
        json.put("google_uac", googleUac ?: "")
        json.put("google_play", googlePlay ?: "")
        json.put("adjust", adjustLink ?: "")

        val metaData = Hashtable<String, String>()
        metaData["mid"] = "1"
        metaData["et"] = "deferred_deeplink"
        metaData["info"] = json.toString()
        StatEventManager.recordEvent(metaData)
    }

    private fun buildUserAgent(): String {
        val locale = FFApplication.helper.instance.getLocale()
        // Produces "(Android <release>; <locale>; <model>; Build/<id>; Proxy)". It falls back to
        // the default Locale when the app locale string is empty.
        return "(Android ${Build.VERSION.RELEASE}; ${if (locale.isNotEmpty())
            locale
        else {
            Locale.getDefault()
        }}; ${Build.MODEL}; Build/${Build.ID}; Proxy)"
    }

    @Suppress("SameParameterValue")
    private fun handleGoogleReferrer() {
        // The encoded referrer becomes the utm_source cookie. If the decoded referrer starts with
        // "http" or "fromfactory", the whole decoded referrer is used. Otherwise each raw "ddl="
        // parameter is decoded and the last one wins. For example, "a=1&ddl=x%3Dy" gives "x=y".
        val referrers = AppPrefs.getInstance().referrers
        if (StringUtils.isNotEmpty(referrers)) {
            CookieHelper.setCookie("utm_source", UriEncodeUtils.encode(referrers))
            val decodedReferrer = UriEncodeUtils.decode(referrers)
            if (decodedReferrer.startsWith("http") || decodedReferrer.startsWith("fromfactory")) {
                googlePlay = decodedReferrer
            } else if (referrers.contains("ddl=")) {
                val mutableListOf = mutableListOf<String>()
                referrers.split("&").forEach {
                    if (it.startsWith("ddl=")) {
                        mutableListOf.add(it)
                    }
                }
                mutableListOf.forEach {
                    val split = it.split("=")
                    // A ddl value that contains a literal "=" splits into more than two parts and
                    // is skipped.
                    if (split.size == 2) {
                        googlePlay = UriEncodeUtils.decode(split[1])
                    }
                }
            }
        } else {
            // With no referrer, the cookie is set to the literal "utm_source=none".
            CookieHelper.setRawCookie("utm_source=none")
        }
    }

    private fun fetchAppFirstOpen() {
        // Runs on the app executor. The ads-id cookie is set and cookies are flushed before the
        // request is built.
        FFApplication.helper.executorService.execute {
            try {
                CookieHelper.setGoogleAdsId()
                CookieHelper.flushCookies()
                RetrofitManager.buildRetrofit(buildClient(), NetworkHelper.baseUrl).create(IMainService::class.java).appFirstOpen(
                        buildUserAgent()
                ).subscribe({
                    // Only a reply that asks for a redirect with a non-empty URL fills googleUac,
                    // and errors are ignored. A reply that comes after the two-second selection is
                    // stored but not opened.
                    if (it.body != null && it.body.needRedirect && it.body.redirectUrl.isNotEmpty()) {
                        googleUac = it.body.redirectUrl
                    }
                }, {

                })
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
    }


    /**
     * Two-second connect, read and write timeouts match the selection delay. The logging
     * interceptor is built with loggable(false).
     */
    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            readTimeout(2, TimeUnit.SECONDS)
            writeTimeout(2, TimeUnit.SECONDS)
            connectTimeout(2, TimeUnit.SECONDS)
            addInterceptor(LoggingInterceptor.Builder().loggable(false).setLevel(
                    Level.BODY).build())
            addInterceptor(BaseInterceptor())
        }.build()
    }

    @Suppress("DEPRECATION")
    private fun observeAppLinks() {
        AppLinkFetcher.fetchDeferredAppLinkData(activity) {
            val deeplink = it.toString()
            facebookDeeplink = if (!deeplink.contains("utm_source")) {
                deeplink + (if (deeplink.contains("?")) "&" else "?") + "utm_source=facebook&utm_medium=dpa"
            } else {
                deeplink
            }
        }

    }

    private fun listenDeeplinkPrefs() {
        val pref = activity.getSharedPreferences("google.analytics.deferred.deeplink.prefs",
                Context.MODE_PRIVATE)
        // Reads the current value first, then listens for later writes to the same key until the
        // activity is destroyed.
        var deeplink: String? = pref.getString("deeplink", null)
        updateGoogleDeeplink(deeplink)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == "deeplink") {
                deeplink = prefs.getString("deeplink", null)
                if (deeplink != null) {
                    updateGoogleDeeplink(deeplink)
                }
            }
        }
        pref.registerOnSharedPreferenceChangeListener(listener)
        var subscription: Disposable? = null
        // The subscription disposes itself on DESTROY after unregistering the preferences
        // listener.
        subscription = activity.lifecycle().subscribe {
            if (it == ActivityEvent.DESTROY) {
                pref.unregisterOnSharedPreferenceChangeListener(listener)
                subscription?.dispose()
            }
        }
    }

    /**
     * Ignores null, so a missing value never clears one found earlier.
     */
    private fun updateGoogleDeeplink(value: String?) {
        if (value != null) {
            googleDeeplink = value
        }
    }

    /**
     * Consumes the stored Adjust referrer by clearing it to "", so a later run does not pick it up
     * again.
     */
    private fun readAdjustLink() {
        val referrer = AppPrefs.getInstance().adjustAdsReferrer
        if (StringUtils.isNotEmpty(referrer)) {
            adjustLink = referrer
            AppPrefs.getInstance().setAdjustAdsReferrer("")
        }
    }

    /**
     * Returns whether the URL was opened; it opens only after the delay has run and only if
     * nothing has been opened yet.
     */
    private fun handleJsMessage(url: String): Boolean {
        val data = Uri.parse(url)
        //first open, open url
        if (!linkOpened && ready) {
            openUri(activity, data)
            return true
        }
        return false
    }

    /**
     * Marks the link as opened, passes the URI to Adjust, stores it as the source cookie, then
     * reports it and routes it through UriRouter.
     */
    private fun openUri(activity: Context, data: Uri) {
        linkOpened = true
        Adjust.appWillOpenUrl(data)
        CookieHelper.setSource(data.toString())
        UriRouter.notifyTrackUrl(data.toString())
        UriRouter.openUrl(activity, data.toString())
    }

    companion object {

        /**
         * Process-wide, so a new activity and handler do not start a second collection.
         */
        private var started: Boolean = false
        /**
         * When non-null, handleDeepLink opens this URI directly instead of collecting deferred
         * links.
         */
        var deepLinkUri: Uri? = null
    }
}
