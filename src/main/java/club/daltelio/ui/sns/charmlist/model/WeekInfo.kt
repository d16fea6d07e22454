/*
 * Wraps an Int week selector whose two values are the constants.
 */
package club.daltelio.ui.sns.charmlist.model

class WeekInfo (val type: Int) {
    companion object {
        const val TYPE_THIS_WEEK = 1
        const val TYPE_LAST_WEEK = 2
    }
}
