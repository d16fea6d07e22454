/*
 * Shows a small drop-down menu with add and clear actions for the cookie screen. The constructor
 * inflates the menu and wires its two items to an optional PopupListener, which callers attach
 * through setPopupWindowListener. toggle then opens the menu under a given view, or closes it if
 * it is already showing. Until a listener is set, taps on the items do nothing.
 */
package club.daltelio.ui.debug.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.TracedPage

class CookieMorePopup(baseView: TracedPage) : PopupWindow(baseView.context) {

    private var listener: PopupListener? = null

    private val anchorView: TracedPage

    interface PopupListener {
        fun onAddClick()

        fun onClearClick()
    }

    init {
        // This must be assigned before initView runs, because initView reads its context to
        // inflate the layout.
        anchorView= baseView
        initView()
    }

    fun setPopupWindowListener(popupwindowListener: PopupListener) {
        listener = popupwindowListener
    }

    private fun initView() {
      val parentView= (anchorView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.cookie_more_popup, null)
        contentView = parentView
        // The width is half the screen width plus 50, so a 1080-wide screen gives 590.
        width = ScreenUtils.getScreenWidth() / 2+50
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable together let a tap outside the window dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        update()
        setBackgroundDrawable(ColorDrawable(0x00000000))
 parentView.findViewById<TextView>(R.id.cookie_show_popup_add).setOnClickListener {
     listener?.onAddClick()
 }
        parentView.findViewById<TextView>(R.id.cookie_show_popup_clear)
            .setOnClickListener {
                listener?.onClearClick()
            }
    }

    fun toggle(parent :View){
        if (!isShowing){
            // The x offset is a third of the anchor's layout width, so 300 gives 100. MATCH_PARENT
            // (-1) and WRAP_CONTENT (-2) both divide to 0.
            showAsDropDown(
                parent,
                parent.layoutParams.width/3,
                0,
                Gravity.RIGHT
            )
        }else{
            dismiss()
        }
    }



}
