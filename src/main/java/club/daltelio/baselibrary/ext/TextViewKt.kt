/*
 * TextView helpers: one caps the length, replacing any existing input filters, and the other
 * resolves a color resource id.
 */
package club.daltelio.baselibrary.ext

import android.support.annotation.ColorRes
import android.text.InputFilter
import android.widget.TextView

fun TextView.setMaxLength(maxLength: Int) {
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(context.resources.getColor(colorRes))
}
