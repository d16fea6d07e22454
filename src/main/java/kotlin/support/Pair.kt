/*
 * Serializable data class for two values, whose toString prints them as (first, second).
 */
package kotlin.support

import java.io.Serializable

data class Pair<out A, out B>(
    val first: A,
    val second: B
)
    : Serializable {
    override fun toString(): String = "($first, $second)"
}
