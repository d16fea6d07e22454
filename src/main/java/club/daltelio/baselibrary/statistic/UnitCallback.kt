/*
 * Consumer for the CF log post's Unit result; it does nothing.
 */
package club.daltelio.baselibrary.statistic

import io.reactivex.functions.Consumer

internal object UnitCallback : Consumer<Unit> {
    override fun accept(t: Unit?) {
    }
}
