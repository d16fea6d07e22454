/*
 * Fetches the Facebook deferred app link and caches its target URI for the process, so later calls
 * get the cached URI at once without a new fetch. Each fetch result is logged to Firebase as a
 * success or failure event. The callback runs only when a target URI is present.
 */
package club.daltelio.ui.home

import android.content.Context
import android.net.Uri
import club.daltelio.FFApplication
import club.daltelio.baselibrary.analytics.EventTracker
import com.facebook.applinks.AppLinkData
import com.google.firebase.analytics.FirebaseAnalytics

object AppLinkFetcher {

    /**
     * Set only after a successful fetch, so a null result or a missing target leaves the next call
     * free to fetch again.
     */
    private var targetUri: Uri? = null

    @Suppress("DEPRECATION")
    fun fetchDeferredAppLinkData(context: Context, callback: (Uri) -> Unit) {
        if (targetUri != null) {
            callback(targetUri!!)
            return
        }
        AppLinkData.fetchDeferredAppLinkData(context, object : AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                if (appLinkData == null) {
                    trackDeferredLinkResult(false)
                    return
                }
                appLinkData.targetUri?.let {
                    trackDeferredLinkResult(true)
                    targetUri = it
                    callback(targetUri!!)
                } ?: trackDeferredLinkResult(false)
            }
        })
    }

    /**
     * Uses the application instance as the Context for the Firebase instance, so it does not
     * depend on the caller's context.
     */
    private fun trackDeferredLinkResult(success: Boolean) {
        val firebaseAnalytics: FirebaseAnalytics =
                FirebaseAnalytics.getInstance(FFApplication.helper.instance as Context)
        EventTracker.getInstance().logFirebaseEvent(
                firebaseAnalytics,
                if (success) "fb_deferred_deep_link_success" else "fb_deferred_deep_link_failed",
                null
        )
    }
}
