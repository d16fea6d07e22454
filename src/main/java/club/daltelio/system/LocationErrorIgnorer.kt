/*
 * RxJava error consumer that discards every throwable, so a failing permission stream reports
 * nothing.
 */
package club.daltelio.system

internal object LocationErrorIgnorer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
