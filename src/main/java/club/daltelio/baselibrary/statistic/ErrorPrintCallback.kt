/*
 * Error consumer that prints the stack trace of any failed request.
 */
package club.daltelio.baselibrary.statistic

import io.reactivex.functions.Consumer

internal object ErrorPrintCallback : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
