/*
 * Ignores errors from the social report request, leaving the screen unchanged.
 */
package club.daltelio.ui.main.presenter

import io.reactivex.functions.Consumer

internal object ReportSocialErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
