/*
 * Copies the "url" and "open_type" extras into the activity's fields through Router.cast. A failed
 * cast is printed and the field keeps its current value.
 */
package club.daltelio.ui.web

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `CommonWebPageActivity$$Router`<T : CommonWebPageActivity> : ExtraBinder<T> {
    /**
     * A null bundle or a missing key leaves the defaults: null url and openType 1.
     */
    override fun bind(activity: T, extras: Bundle?) {
        if (extras != null) {
            //get url
            if (extras.containsKey("url")) {
                try {
                    activity.url = Router.cast(extras.get("url")) as String?
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //get open_type
            if (extras.containsKey("open_type")) {
                try {
                    activity.openType = Router.cast(extras.get("open_type")) as Int
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
