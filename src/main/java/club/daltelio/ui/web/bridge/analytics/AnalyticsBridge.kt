/*
 * Base for bridge handlers that report analytics. It keeps the Firebase and Facebook loggers
 * passed in by the subclass and offers thin wrappers that forward to the EventTracker singleton,
 * which reaches Firebase, Facebook or Adjust. Subclasses implement handle and call these wrappers.
 */
package club.daltelio.ui.web.bridge.analytics

import android.os.Bundle
import club.daltelio.baselibrary.analytics.EventTracker
import club.daltelio.ui.web.bridge.JsHandler
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

abstract class AnalyticsBridge<T>(private val firebaseAnalytics: FirebaseAnalytics, private val appEventsLogger: AppEventsLogger) : JsHandler<T> {
    fun logFacebookEvent(eventName: String, params: Bundle) {
        EventTracker.getInstance().logFacebookEventWithParams(appEventsLogger, eventName, params)
    }

    fun logFirebaseEvent(eventName: String, params: Bundle?) {
        EventTracker.getInstance().logFirebaseEvent(firebaseAnalytics, eventName, params)
    }

    fun logGeneralEvent(event: String, value: Bundle?) {
        EventTracker.getInstance().trackAdjustEvent(event, value)
    }

    /**
     * Price and currency are passed apart from the remaining params bundle.
     */
    fun logRevenueEvent(event: String, price: Double, currency: String?, value: Bundle) {
        EventTracker.getInstance().trackAdjustRevenueEvent(event, price, currency, value)
    }

    fun logFacebookSimpleEvent(eventName: String) {
        EventTracker.getInstance().logFacebookEvent(appEventsLogger, eventName)
    }
}
