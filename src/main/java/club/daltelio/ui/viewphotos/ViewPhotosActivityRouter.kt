/*
 * Copies the "images", "index" and "title" extras into the matching ViewPhotosActivity fields when
 * those keys are present. Each cast runs in its own try block, so a value of the wrong type or a
 * null target is printed and leaves that field unchanged, while the other extras are still bound.
 * Null extras bind nothing.
 */
package club.daltelio.ui.viewphotos

import android.os.Bundle

import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `ViewPhotosActivity$$Router`<T : ViewPhotosActivity> : ExtraBinder<T> {
    override fun bind(target: T?, extras: Bundle?) {
        if (extras != null) {
            if (extras.containsKey("images")) {
                try {
                    target!!.imageUrls = Router.cast(extras.get("images"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (extras.containsKey("index")) {
                try {
                    target!!.startIndex = Router.cast(extras.get("index"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (extras.containsKey("title")) {
                try {
                    target!!.pageTitle = Router.cast(extras.get("title"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
