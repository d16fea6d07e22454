/*
 * Copies the "title" and "from" entries of a saved Bundle onto the matching public fields of a
 * PublishActivity.
 */
package club.daltelio.ui.sns.publish

import android.os.Bundle

import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `PublishActivity$$Router`<T : PublishActivity> : ExtraBinder<T> {
    override fun bind(t: T, savedInstanceState: Bundle?) {
        // A null bundle leaves both fields at their defaults.
        if (savedInstanceState != null) {
            savedInstanceState.let {
                run {
                    if (it.containsKey("title")) {
                        // A failed cast is caught and printed, and the field keeps its previous
                        // value.
                        try {
                            t.title = Router.cast(it["title"]) as        String
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    if (it.containsKey("from")) {
                        try {
                            t.from = Router.cast(it["from"]) as        String
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

}
