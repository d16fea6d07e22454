/*
 * Copies the "select_tab" extra into MainActivity.selectTab through Router.cast; a failed cast is
 * printed and leaves selectTab unchanged.
 */
package club.daltelio.ui.main

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `MainActivity$$Router`<T : MainActivity> : ExtraBinder<T> {
    override fun bind(activity: T, extra: Bundle?) {
        if (extra != null && extra.containsKey("select_tab")) {
            try {
                activity.selectTab = Router.cast(extra["select_tab"])
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
