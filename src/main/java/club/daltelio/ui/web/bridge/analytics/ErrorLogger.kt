/*
 * RxJava error consumer that writes each error it receives to the log.
 */
package club.daltelio.ui.web.bridge.analytics

import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        com.blankj.utilcode.util.LogUtils.e(t)
    }
}
