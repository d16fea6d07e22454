/*
 * Handles the page's notice of a URL change by logging a fixed url_changed event to Facebook and
 * Firebase only. The payload and callback are not used, so the page gets no reply.
 */
package club.daltelio.ui.web.bridge.analytics

import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.web.model.AnalyticsData
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics

class UrlChangeTracker(firebaseAnalytics: FirebaseAnalytics, appEventsLogger: AppEventsLogger) : AnalyticsBridge<AnalyticsData>(firebaseAnalytics, appEventsLogger) {
    fun onUrlChanged(baseView: TracedPage, mwsbStatistic: AnalyticsData?, bridgeCallback: CallBackFunction?) {
        logFacebookSimpleEvent("url_changed")
        // Firebase receives the event without a params bundle.
        logFirebaseEvent("url_changed", null)
    }

    override fun handle(baseView: TracedPage, data: AnalyticsData?, callback: CallBackFunction?) = onUrlChanged(baseView, data, callback)
}
