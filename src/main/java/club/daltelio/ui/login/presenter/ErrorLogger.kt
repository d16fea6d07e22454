/*
 * Forwards every RxJava error it receives to the shared exception logger, so it can serve as a
 * subscriber's error handler.
 */
package club.daltelio.ui.login.presenter

import club.daltelio.baselibrary.ext.logException
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        logException(throwable)
    }
}
