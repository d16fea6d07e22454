/*
 * Any field of the received message may be null, since every field of OrderMessage is nullable.
 */
package club.daltelio.udesk

/**
 * Receives the order or product picked on the Udesk picker page.
 */
interface OrderMessageListener {
    fun onOrderMessage(message: OrderMessage)
}
