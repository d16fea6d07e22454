/*
 * Shows a user's avatar image in a popup that fills the activity; a tap anywhere on the popup
 * closes it.
 */
package club.daltelio.ui.sns.popup

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import club.daltelio.R
import club.daltelio.fresco.view.SquareFrescoImageView
import club.daltelio.system.ImageUtils

class AvatarPopup(context: Activity) {

  private val activity: Activity = context

  private var popupWindow: PopupWindow? = null

  fun show(avatar: String) {
    // An empty avatar string shows nothing and creates no window.
    if (TextUtils.isEmpty(avatar)) {
      return
    }

    val rootView = LayoutInflater.from(activity).inflate(R.layout.sns_show_avatar_window, null)
    // Each call builds a new window and replaces the field, so the listeners below, which read the
    // field, act on the latest window.
    popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    val ivAvatar = rootView.findViewById<SquareFrescoImageView>(R.id.avatar)
    ImageUtils.displayImageWithFlag(ivAvatar, avatar, false, R.drawable.ic_default_avatar)

    // The window is shown at the bottom of the activity's decor view, and because both sizes are
    // MATCH_PARENT it spans the whole parent.
    popupWindow?.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    popupWindow?.setOnDismissListener { popupWindow?.dismiss() }

    rootView.setOnClickListener { popupWindow?.dismiss() }
  }
}
