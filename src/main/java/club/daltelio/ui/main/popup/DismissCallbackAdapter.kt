/*
 * Adapts a Kotlin function to PopupWindow's dismiss listener, calling it on every dismissal.
 */
package club.daltelio.ui.main.popup

import android.widget.PopupWindow

internal class DismissCallbackAdapter(
    private val callback: () -> Unit
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        callback()
    }
}
