package club.daltelio.ui.web

import android.view.View

/**
 * Used to prevent user long click [WebView]
 */
internal object LongClickBlocker : View.OnLongClickListener {
    /**
     * Returning true consumes the long press, so the WebView's own long-press handling never runs.
     */
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
