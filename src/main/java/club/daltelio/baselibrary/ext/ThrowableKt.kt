/*
 * Writes a throwable's message to the Xlog log and sends it to Crashlytics; the other two
 * functions forward to log.
 */
package club.daltelio.baselibrary.ext

import club.daltelio.baselibrary.log.XlogManager
import com.crashlytics.android.Crashlytics

fun Throwable.log() {
    XlogManager.logInfo("exception log", message)
    Crashlytics.logException(this)
}

fun Throwable.logException() = log()

@JvmName("logThrowable")
fun logException(throwable: Throwable) = throwable.log()
