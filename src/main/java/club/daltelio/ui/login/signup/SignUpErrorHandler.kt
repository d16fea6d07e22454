/*
 * Logs errors from the sign-up verification stream through logException instead of rethrowing
 * them.
 */
package club.daltelio.ui.login.signup

import club.daltelio.baselibrary.ext.logException
import io.reactivex.functions.Consumer

internal object SignUpErrorHandler : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        err.logException()
    }
}
