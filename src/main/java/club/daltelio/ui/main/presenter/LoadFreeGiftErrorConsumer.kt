/*
 * Swallows free gift lookup errors, so a failed request shows nothing.
 */
package club.daltelio.ui.main.presenter

import io.reactivex.functions.Consumer

internal object LoadFreeGiftErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Errors are ignored
    }
}
