/*
 * ViewPager that still runs its own interception on multi-finger touches while a child has asked
 * it not to intercept, then restores the child's request afterwards.
 */
package club.daltelio.ui.viewphotos

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class MultiTouchViewPager : ViewPager {

    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent, since ViewGroup does
     * not expose that flag.
     */
    private var disallowIntercept: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        this.disallowIntercept = disallowIntercept
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.pointerCount!!.let {
            if (it > 1 && disallowIntercept) {
                requestDisallowInterceptTouchEvent(false)
                val handled = super.dispatchTouchEvent(ev)
                // Restores the child's request, so later single-finger events still reach the
                // child uninterrupted.
                requestDisallowInterceptTouchEvent(true)
                return handled
            }
        }

       return super.dispatchTouchEvent(ev)

    }

}
