/*
 * A function object that sets a TextView's selected flag; it is passed to the like animation as
 * its callback.
 */
package club.daltelio.ui.sns.index.discover

import android.widget.TextView

object SelectedStateSetter : (TextView, Boolean) -> Unit {
    override fun invoke(tv: TextView, selected: Boolean) {
        setSelectedState(tv, selected)
    }

    fun setSelectedState(tv: TextView, selected: Boolean) {
        tv.isSelected = selected
    }
}
