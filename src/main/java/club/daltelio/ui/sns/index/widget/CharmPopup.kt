/*
 * Shows a full-screen popup with the title and content of a charm window response, anchored to the
 * bottom of the activity's window. A call while the previous popup is still showing does nothing.
 * Tapping anywhere on the popup dismisses it.
 */
package club.daltelio.ui.sns.index.widget

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import club.daltelio.R
import club.daltelio.ui.sns.index.model.CharmWindowResponse

class CharmPopup(private val context: Activity) {

    private var popupWindow: PopupWindow? = null

    fun show(window: CharmWindowResponse) {
        if (popupWindow != null && popupWindow!!.isShowing) {
            return
        }
        var view = LayoutInflater.from(context).inflate(R.layout.popup_charm, null)
        val title: TextView = view.findViewById<TextView>(R.id.title)
        title.text = window.window?.title
        val content = view.findViewById<TextView>(R.id.content)
        content.text = window.window?.content
        view.setOnClickListener { popupWindow?.dismiss() }
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The decor view serves as the anchor, so the activity's window must already be attached
        // when this runs.
        popupWindow?.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
        popupWindow?.setOnDismissListener { popupWindow?.dismiss() }
    }
}
