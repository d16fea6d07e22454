/*
 * Starts the Adjust SDK at app launch and copies its ad ID into a cookie. initialize builds the
 * config, hooks deferred deep links on first install only, starts the SDK, registers activity
 * callbacks that forward resume and pause, and then fills the event token table. syncAdid reads
 * the ad ID; while the SDK has none yet or throws, it asks scheduleSync to post AdjustSyncTask,
 * which calls syncAdid again, up to ten times in all.
 */
package club.daltelio.baselibrary.statistic.adjust

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.TaskRunner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.OnDeeplinkResponseListener
import java.util.concurrent.TimeUnit

object AdjustTracker {
    /**
     * Maps the app's event names to Adjust event tokens; it stays empty until initialize has run,
     * and keys must match exactly, including the ones that contain spaces.
     */
    val eventTokens = HashMap<String, String>()
    private var config: AdjustConfig? = null

    /**
     * Shared by every sync attempt and never reset, so at most ten retries are posted in a
     * process's lifetime.
     */
    private var retryCount = 0

    /**
     * Posts AdjustSyncTask after delay milliseconds; once retryCount reaches 10 it returns without
     * posting, and the retry chain ends.
     */
    private fun scheduleSync(delay: Long) {
        if (retryCount >= 10) return

        retryCount++
        TaskRunner.runNowOrPostDelayed(AdjustSyncTask, delay, TimeUnit.MILLISECONDS)
    }

    fun syncAdid() {
        // A non-empty adjust_adid cookie means an earlier attempt already stored the ID, so
        // nothing is read or scheduled.
        if (StringUtils.isNotEmpty(CookieHelper.getCookieValue("adjust_adid"))) {
            // already synced
            return
        }

        try {
            val adid = Adjust.getAdid()
            // A null ad ID means the SDK has none to give yet, so another attempt is scheduled
            // five seconds later.
            if (adid != null) {
                CookieHelper.setCookie("adjust_adid", adid)
                CookieHelper.flushCookies()
            } else {
                scheduleSync(5000)
            }
        } catch (exception: Exception) {
            XlogManager.logInfo(tag = "adjust_sync", text = exception.message)
            exception.printStackTrace()
            scheduleSync(5000)
        }
    }

    @JvmStatic
    fun initialize(context: Application, adjustKey: String, adjustDeferDeepLink: (url: String) -> Unit) {
        config = AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION, true)

        // The secret id and its four info values go into the config before Adjust.onCreate, which
        // receives the finished config.
        config?.setAppSecret(1L, 105707314L, 2112532769L, 2067642553L, 1916146663L)

        // With an empty adjustKey no default tracker is set.
        if(StringUtils.isNotEmpty(adjustKey)) {
            config?.setDefaultTracker(adjustKey)
        }

        val info = AppPrefs.getInstance()
        // The deferred deep-link listener is attached only on first install, so later launches
        // never pass Adjust deep links to adjustDeferDeepLink.
        if(info.isFirstInstall()) {
            config?.setOnDeeplinkResponseListener(object : OnDeeplinkResponseListener {
                override fun launchReceivedDeeplink(deepLink: Uri): Boolean {
                    adjustDeferDeepLink(deepLink.toString())
                    // Returning false tells Adjust not to open the link itself, which leaves
                    // handling to adjustDeferDeepLink alone.
                    return false
                }
            })
        }

        // Every config setter runs above this call, because the config is handed to the SDK here.
        Adjust.onCreate(config)

        // Adjust tracks sessions from per-activity onResume/onPause calls; these callbacks supply
        // them for every activity in the application.
        context.registerActivityLifecycleCallbacks(ActivityCallbacks())

        // Tokens are added after the SDK has started; calling initialize again overwrites the same
        // keys instead of adding duplicates.
        eventTokens.put("add_to_cart", "wwvdl0")
        eventTokens.put("checkout", "b10qpt")
        eventTokens.put("add_to_confirm_order", "mj3em4")
        eventTokens.put("add_to_wishlist", "y59lhn")
        eventTokens.put("add_to_payment_success", "2g9b2q")
        eventTokens.put("url_changed", "l2nx0v")
        eventTokens.put("fb_login", "hs27za")
        eventTokens.put("regist_succeed", "qpp1fz")
        eventTokens.put("view_content", "z7qd35")
        eventTokens.put("add_payment_info", "o93j7q")
        eventTokens.put("login_phone num_start", "u5v3mg")
        eventTokens.put("login_phone num_success", "4f0qi5")
        eventTokens.put("login_email_start", "ccyu3a")
        eventTokens.put("login_email_success", "4h5m0v")
        eventTokens.put("login_fb_start", "suodqc")
        eventTokens.put("login_fb_success", "zehewn")
        eventTokens.put("login_google_start", "uibs4w")
        eventTokens.put("login_google_success", "1pqvge")
        eventTokens.put("regist_phone num_start", "zg5eh9")
        eventTokens.put("regist_phone num_success", "4j1u9f")
        eventTokens.put("regist_email_start", "bniwy5")
        eventTokens.put("regist_email_success", "ubwxgd")
    }

    /**
     * Only resume and pause are forwarded; the other lifecycle hooks do nothing.
     */
    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

}
