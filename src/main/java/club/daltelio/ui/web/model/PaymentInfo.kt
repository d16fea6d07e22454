/*
 * Pairs a payment url with an order name; both default to null.
 */
package club.daltelio.ui.web.model

data class PaymentInfo(
        var url: String? = null,
        var order_name: String? = null
)
