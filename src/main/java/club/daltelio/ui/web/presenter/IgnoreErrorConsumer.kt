/*
 * Error consumer that swallows every Throwable, so an Rx subscription given it never raises an
 * unhandled error.
 */
package club.daltelio.ui.web.presenter

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
