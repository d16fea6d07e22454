/*
 * Shows a fixed-height free gift popup just above a ClubMenuLinearLayout and closes it on request
 * or after a delay. show inflates the layout, builds a new PopupWindow tied to the caller's
 * dismiss callback, optionally loads and animates the gift image, then positions the window. The
 * stored window reference is shared state: dismiss and the timer task in scheduleAutoDismiss both
 * act on whichever window show stored last.
 */
package club.daltelio.ui.main.popup

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import club.daltelio.R
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.ImageUtils
import club.daltelio.ui.main.model.FreeGiftShowData
import club.daltelio.widget.ClubMenuLinearLayout
import java.util.concurrent.TimeUnit

/**
 * Popup window that shows promotional free gift information.
 */
class FreeGiftPopup(private val activity: Activity) {

    /**
     * Height in pixels, also used in positionPopup as the vertical offset so the popup's bottom
     * edge meets the menu's top.
     */
    private val popupHeight = DensityUtils.dp2px(activity, 82)
    private var popupWindow: PopupWindow? = null

    fun show(
        page: TracedPage?,
        viewParent: ClubMenuLinearLayout,
        freeGiftShowData: FreeGiftShowData,
        dismissCallback: () -> Unit
    ) {
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.popup_window_free_gift, null)

        popupWindow = PopupWindow(contentView).apply {
            height = popupHeight
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            update()
            // Because the listener is set here, the callback runs whether the window is closed by
            // dismiss() directly or by the auto-dismiss timer.
            setOnDismissListener(DismissCallbackAdapter(dismissCallback))
        }

        // The image and its slide animation are only applied when a URL is present; otherwise the
        // image view stays as inflated.
        if (StringUtils.isNotEmpty(freeGiftShowData.popImageUrl)) {
            val imageView = contentView.findViewById<ImageView>(R.id.imageView)
            ImageUtils.loadImage(imageView, freeGiftShowData.popImageUrl, R.drawable.free_gift)

            val translateAnimation = AnimationUtils.loadAnimation(
                activity,
                R.anim.cart_free_gitt_window
            ) as TranslateAnimation
            contentView.findViewById<ImageView>(R.id.imageView)
                .startAnimation(translateAnimation)
        }

        positionPopup(viewParent)
    }

    // Shows the popup just above the menu bar, shifted horizontally by the number of tabs
    private fun positionPopup(layout: ClubMenuLinearLayout) {
        val screenWidth = ScreenUtils.getScreenWidth()
        val tabSize = layout.tabSize
        // On a 1080 px wide screen, five tabs give 1080 / 5 = 216 px and four tabs give 1080 / 8 =
        // 135 px; any other count gives 0.
        val offsetX = when (tabSize) {
            5 -> screenWidth / 5 * 1
            4 -> screenWidth / 8
            else -> 0
        }

        popupWindow?.let { window ->
            if (!window.isShowing) {
                val location = IntArray(2)
                layout.getLocationInWindow(location)
                window.showAtLocation(
                    layout,
                    Gravity.TOP,
                    offsetX,
                    location[1] - popupHeight
                )
            }
        }
    }

    fun scheduleAutoDismiss() {
        // dismiss reads popupWindow only when the 6 s delay ends, so it closes the latest window
        // and does nothing if popupWindow is still null.
        TaskRunner.runNowOrPostDelayed(object : Runnable {
            override fun run() {
                dismiss()
            }
        }, 6000, TimeUnit.MILLISECONDS)
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
