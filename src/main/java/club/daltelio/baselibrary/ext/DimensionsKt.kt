/*
 * Converts dp to pixels by screen density, truncating: 10 at density 2.75 gives 27.
 */
package club.daltelio.baselibrary.ext

import android.content.Context
import android.support.v4.app.Fragment

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Fragment.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
