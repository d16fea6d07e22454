/*
 * Turns taps on a discover card into actions. A single tap posts a delayed click, and a double tap
 * shows the like overlay and likes the note if it is not yet liked.
 */
package club.daltelio.ui.sns.index.discover

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration

import club.daltelio.R
import club.daltelio.widget.IconFontTextView

class NoteGestureListener(val holder: DiscoverViewHolder): GestureDetector.SimpleOnGestureListener() {
    var doubleTapped = false

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                // The pending DelayedClickRunnable reads and clears this flag, then skips its
                // click.
                doubleTapped = true
                holder.triggerLikeOverlay()
                // A double tap only likes; it never unlikes a note that is already liked.
                if (!holder.data.isNoteLiked()) {
                    holder.onLikeClicked(holder.itemView.findViewById<IconFontTextView>(R.id.tv_like))
                }
            }
        }
        return true
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        val view = holder.itemView
        // The click is delayed so that a following double tap can cancel it
        view.postDelayed(DelayedClickRunnable(view, this), ViewConfiguration.getDoubleTapTimeout().toLong())
        return true
    }
}
