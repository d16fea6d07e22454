/*
 * Passes every touch on the card to the gesture detector and reports it consumed whenever the
 * detector does.
 */
package club.daltelio.ui.sns.index.discover

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(val gestureDetector: GestureDetector): View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
