package club.daltelio.baselibrary.analytics

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends marketing events to Facebook, Firebase and Adjust. Adjust events are named by their event
 * token; bundle entries become the event's callback parameters.
 */
class EventTracker private constructor() {

    fun logFacebookEvent(logger: AppEventsLogger?, eventName: String) {
        logger?.logEvent(eventName)
    }

    fun logFacebookEventWithParams(logger: AppEventsLogger?, eventName: String, params: Bundle?) {
        logger?.logEvent(eventName, params)
    }

    fun logFirebaseEvent(analytics: FirebaseAnalytics?, eventName: String, params: Bundle?) {
        analytics?.logEvent(eventName, params)
    }

    fun logAdjustEvent(eventToken: String) {
        trackAdjustEvent(eventToken, null)
    }

    fun trackAdjustEvent(eventToken: String, params: Bundle?) {
        Adjust.trackEvent(buildAdjustEvent(eventToken, params))
    }

    fun trackAdjustRevenueEvent(eventToken: String, price: Double, currency: String?, params: Bundle?) {
        val event = buildAdjustEvent(eventToken, params)
        event.setRevenue(price, currency)
        Adjust.trackEvent(event)
    }

    private fun buildAdjustEvent(eventToken: String, params: Bundle?): AdjustEvent {
        val event = AdjustEvent(eventToken)
        params?.keySet()?.forEach { key ->
            params.get(key)?.let { event.addCallbackParameter(key, it.toString()) }
        }
        return event
    }

    companion object {
        @JvmField
        val instance = EventTracker()

        @JvmStatic
        fun getInstance(): EventTracker = instance
    }
}
