/*
 * Records one statistics event when run. The event is attached to the current tab fragment when
 * the activity is MainActivity, to the activity itself otherwise, or to no page when there is no
 * activity.
 */
package club.daltelio.rn.modules

import android.app.Activity
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.main.MainActivity

internal class EventLogTask(private val activity: Activity?, private val map: HashMap<String, Any?>) : Runnable {
    override fun run() {
        val tracedPage: TracedPage? = if (activity == null) {
            null
        } else if (activity is MainActivity){
            activity.getCurrentTabFragment() as TracedPage
        } else {
            activity as BaseActivity
        }
        StatEventManager.recordEvent(map, tracedPage)
    }

}
