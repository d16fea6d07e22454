/*
 * Copies the "jump_type" extra from a launch bundle into SelectGenderActivity.jumpType, leaving
 * the field unchanged when the bundle is null, lacks the key, or the value fails the Int cast.
 */
package club.daltelio.ui.setting

import android.os.Bundle
import club.daltelio.baselibrary.route.Router as RouterUtils
import club.daltelio.router.ExtraBinder as RouterBinder

class `SelectGenderActivity$$Router`<T : SelectGenderActivity> : RouterBinder<T> {
    override fun bind(activity: T, bundle: Bundle?) {
        if (bundle != null && bundle.containsKey("jump_type")) {
            try {
                val `object` = RouterUtils.cast<Any>(bundle.get("jump_type")) as Int

                activity.jumpType = `object`
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
