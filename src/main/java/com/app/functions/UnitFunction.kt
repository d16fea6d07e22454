/*
 * Returns kotlin.support.Unit for each input, after passing it to an empty consume method.
 */
package com.app.functions

import io.reactivex.functions.Function
import kotlin.support.Unit

object UnitFunction : Function<Any?, Any?> {
    override  fun apply(arg:Any):Any? {
        return Unit.also { consume(arg)}
    }
    fun consume(value: Any?) {
    }
}
