/*
 * Declares an interface whose implementers expose one read-only Android View through the
 * containerView property.
 */
package ui.view.container

import android.view.View

interface ContainerViewProvider {
    val containerView: View
}
