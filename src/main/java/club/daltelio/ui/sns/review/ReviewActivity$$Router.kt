/*
 * Copies the "note_id" and "note_user_id" extras from a Bundle into a ReviewActivity's fields
 * through Router.cast. A null bundle or a missing key leaves the field at its default. A failed
 * cast is printed, and the other key is still bound.
 */
package club.daltelio.ui.sns.review

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `ReviewActivity$$Router`<T : ReviewActivity> : ExtraBinder<T> {
    override fun bind(target: T, bundle: Bundle?) {
        bundle?.let {
            if (it.containsKey("note_id")) {
                try {
                    target.noteId = Router.cast(it["note_id"])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (it.containsKey("note_user_id")) {
                try {
                    target.noteUserId = Router.cast(it["note_user_id"])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
