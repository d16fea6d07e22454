/*
 * Handles the page's notice of a Facebook login by logging one fixed fb_login event to Facebook,
 * Firebase and Adjust. The payload and callback are ignored, so the page gets no reply.
 */
package club.daltelio.ui.web.bridge.analytics

import club.daltelio.baselibrary.analytics.EventTracker
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.web.model.AnalyticsData
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics

class LoginEventSender(firebaseAnalytics: FirebaseAnalytics, appEventsLogger: AppEventsLogger) : AnalyticsBridge<AnalyticsData>(firebaseAnalytics, appEventsLogger) {
    fun onFacebookLogin(baseView: TracedPage, mwsbStatistic: AnalyticsData?, bridgeCallback: CallBackFunction?) {
        logFacebookSimpleEvent("fb_login")
        logFirebaseEvent("fb_login", null)
        // Calls EventTracker directly, the same call logGeneralEvent makes.
        EventTracker.getInstance().trackAdjustEvent("fb_login", null)
    }

    override fun handle(baseView: TracedPage, data: AnalyticsData?, callback: CallBackFunction?) = onFacebookLogin(baseView, data, callback)
}
