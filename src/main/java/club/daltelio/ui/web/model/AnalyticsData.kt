/*
 * Holds one analytics event's mutable values; every property has a default, currency starting as
 * USD.
 */
package club.daltelio.ui.web.model

class AnalyticsData(
        var content_id: String? = null,
        var content_type: String? = null,
        var amount: Double = 0.0,
        var item_id: String? = null,
        var value: String? = null,
        var currency: String = "USD",
)
