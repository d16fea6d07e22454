/*
 * Builds and shows a full-screen popup with confirm and cancel buttons. The setters store text and
 * listeners and return the same instance for chaining, and show inflates the layout and wires them
 * up. Each button runs its listener, if one is set, and then closes the popup. Tapping outside the
 * buttons closes it without calling either listener.
 */
package club.daltelio.ui.sns.popup

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import club.daltelio.R

class ChoosePopup(context: Activity) {

  private val activity: Activity = context

  private var popupWindow: PopupWindow? = null

  private var confirmText: String? = null
  private var cancelText: String? = null

  private var confirmListener: View.OnClickListener? = null
  private var cancelListener: View.OnClickListener? = null

  fun setConfirmText(confirmTxt: String): ChoosePopup {
    this.confirmText = confirmTxt
    return this
  }

  fun setConfirmListener(confirmListener: View.OnClickListener): ChoosePopup {
    this.confirmListener = confirmListener
    return this
  }

  fun setCancelListener(cancelListener: View.OnClickListener): ChoosePopup {
    this.cancelListener = cancelListener
    return this
  }

  fun show() {
    // Without confirm text the popup is never shown, so setConfirmText must be called before show.
    if (TextUtils.isEmpty(confirmText)) {
      return
    }

    val rootView = LayoutInflater.from(activity).inflate(R.layout.choose_dialog, null)
    popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
    val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)

    // The texts are only overridden when non-empty; otherwise the layout's own text stays.
    if (!TextUtils.isEmpty(confirmText))
      tvConfirm.text = confirmText
    if (!TextUtils.isEmpty(cancelText))
      tvCancel.text = cancelText

    tvConfirm.setOnClickListener {
      // The listener runs before dismiss, so it sees the popup still showing.
      confirmListener?.onClick(it)
      popupWindow?.dismiss()
    }
    tvCancel.setOnClickListener {
      cancelListener?.onClick(it)
      popupWindow?.dismiss()
    }

    rootView.setOnClickListener { popupWindow?.dismiss() }
    popupWindow?.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    popupWindow?.setOnDismissListener { popupWindow?.dismiss() }
  }
}
