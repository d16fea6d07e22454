/*
 * RxJava error consumer that silently discards every Throwable it receives.
 */
package club.daltelio.ui.splashads.preload

import io.reactivex.functions.Consumer

object ErrorIgnorer : Consumer<Throwable>{
    override fun accept(t: Throwable?) {

    }
}
