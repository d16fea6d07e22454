/*
 * RxJava error handler that writes only the throwable's message to the Crashlytics log.
 */
package club.daltelio.ui.splash.presenter

import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Crashlytics.log(throwable.message)
    }
}
