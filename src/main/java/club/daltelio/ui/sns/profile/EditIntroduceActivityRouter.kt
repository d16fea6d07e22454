/*
 * Copies the "content" extra from a route bundle into the target activity's content field. A null
 * bundle or absent key leaves the field unchanged, and a failing cast is printed and ignored.
 */
package club.daltelio.ui.sns.profile

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `EditIntroduceActivity$$Router`<T : EditIntroduceActivity> : ExtraBinder<T> {
    override fun bind(target: T, bundle: Bundle?) {
        if (bundle==null) {
            return
        }
        if (bundle.containsKey("content")) {
            try {
                target.content = Router.cast<String>(bundle.get("content"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
