/*
 * Runs after the double-tap timeout and clicks the view only if no double tap came meanwhile.
 */
package club.daltelio.ui.sns.index.discover

import android.view.View

class DelayedClickRunnable(val view: View, val listener: NoteGestureListener): Runnable {
    override fun run() {
        if (!listener.doubleTapped) {
            view.performClick()
        } else {
            listener.doubleTapped = false
        }

    }
}
