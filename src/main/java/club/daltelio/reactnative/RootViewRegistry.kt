/*
 * Process-wide set of live ReactRootView objects that activities add when they create a root view
 * and remove when they discard or destroy one. findByTag lets code find a root view by its
 * rootViewTag.
 */
package club.daltelio.reactnative

import com.facebook.react.ReactRootView

import java.util.HashSet

object RootViewRegistry {
    /**
     * Keyed by object identity through HashSet, so registering the same view twice keeps one
     * entry.
     */
    private val rootViews = HashSet<ReactRootView>()

    fun register(rootView: ReactRootView?) {
        rootView ?: return
        rootViews.add(rootView)
    }

    fun unregister(rootView: ReactRootView?) {
        rootView ?: return
        rootViews.remove(rootView)
    }

    fun findByTag(rootViewTag: Int): ReactRootView? {
        // Tags of zero or less always give null without searching; otherwise the first registered
        // view with a matching tag is returned.
        if (rootViewTag > 0) {
            rootViews.forEach { rootView ->
                if (rootView.rootViewTag == rootViewTag) {
                    return rootView
                }
            }
        }

        return null
    }
}
