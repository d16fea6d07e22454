/*
 * Copies the "uid" extra from a launch Bundle into SnsUserCenterActivity.uid; a null bundle or
 * missing key leaves the field unchanged.
 */
package club.daltelio.ui.sns.profile

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `SnsUserCenterActivity$$Router`<T : SnsUserCenterActivity> : ExtraBinder<T> {
    override fun bind(t: T, bundle: Bundle?) {
        if (bundle == null || !bundle.containsKey("uid")) return
        try {
            t.uid = Router.cast(bundle["uid"])
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }
}
