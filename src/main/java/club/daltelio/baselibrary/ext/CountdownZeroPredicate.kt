/*
 * Rx predicate that is true only at zero, ending a countdown's takeUntil.
 */
package club.daltelio.baselibrary.ext

import io.reactivex.functions.Predicate

object CountdownZeroPredicate : Predicate<Int> {

    @Throws(Exception::class)
    override fun test(integer: Int): Boolean {
        return integer == 0
    }
}
