package club.daltelio.ui.splash.presenter

import com.crashlytics.android.Crashlytics
import io.if_.int_.byte_

/**
 * Shared error callback that only records the message to Crashlytics. Nothing is shown to the
 * user.
 */
object ErrorLogger : byte_<Throwable> {
    override fun do__6(throwable: Throwable) {
        Crashlytics.log(throwable.message)
    }
}
