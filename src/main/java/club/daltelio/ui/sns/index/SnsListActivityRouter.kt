/*
 * Copies the title, from, refresh and tab extras of a Bundle onto a SnsListActivity's public
 * fields, passing each value through Router.cast first. Each key is handled on its own, so a
 * missing key leaves that field at its default. A failed cast only logs a stack trace for that
 * key.
 */
package club.daltelio.ui.sns.index

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `SnsListActivity$$Router`<T : SnsListActivity> : ExtraBinder<T> {
    override fun bind(activity: T, bundle: Bundle?) {
        // A null bundle leaves every field unchanged.
        if (bundle == null) return

        if (bundle.containsKey("title")) {
            try {
                activity.title = Router.cast(bundle.get("title")) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (bundle.containsKey("from")) {
            try {
                activity.from = Router.cast(bundle.get("from")) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (bundle.containsKey("refresh")) {
            try {
                activity.refresh = Router.cast(bundle.get("refresh")) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (bundle.containsKey("tab")) {
            try {
                activity.tab = Router.cast(bundle.get("tab")) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
