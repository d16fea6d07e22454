/*
 * Wraps SNS content so that every touch goes to a gesture detector instead of to its children, and
 * tells single taps from double taps. A double tap plays a like animation on a lazily added
 * overlay view and reports the like to the listener. A single tap waits out the double-tap timeout
 * and then, unless a double tap came in meanwhile, clicks each descendant with a click listener
 * whose screen bounds hold the touch point. The likeTriggered flag is the only link between the
 * two paths.
 */
package club.daltelio.ui.sns.index.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import club.daltelio.R
import club.daltelio.ui.sns.index.viewholders.ISnsContentLayoutListener

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class SnsContentLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Set by a double tap, then read and cleared by the pending single-tap task.
     */
    private var likeTriggered = false
    private var likeView: MotionEvent? = null
    /**
     * Like overlay, inflated at the first double tap and kept for later ones.
     */
    private var likeView2: View? = null
    private var snsViewListener: ISnsContentLayoutListener? = null

    private val gestureDetector = GestureDetector(context, TapGestureListener())

    /* override */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaves a detached layout with no running animation and no visible overlay.
        likeView2?.clearAnimation()
        likeView2?.visibility = View.GONE
    }

    /**
     * Recurses depth first, so a clickable ViewGroup and a clickable child under the same point
     * both get performClick, parent first.
     */
    private fun dispatchToChildren(viewGroup: ViewGroup, event: MotionEvent?) {
        for (viewIndex in 0 until viewGroup.childCount) {
            viewGroup.getChildAt(viewIndex).let { view ->
                if (isTouchWithin(view, event) && view.hasOnClickListeners()) {
                    view.performClick()
                }
                if (view is ViewGroup) {
                    dispatchToChildren(view, event)
                }
            }
        }
    }

    /**
     * Bounds are inclusive: a view at screen (100, 200) sized 50 by 40 counts rawX 100 to 150 and
     * rawY 200 to 240 as inside; a null event is never inside.
     */
    private fun isTouchWithin(targetView: View, event: MotionEvent?): Boolean {
        event ?: return false
        val targetViewCoordinates = intArrayOf(0, 0)
        targetView.getLocationOnScreen(targetViewCoordinates)
        val x = targetViewCoordinates[0]
        val y = targetViewCoordinates[1]
        // Screen coordinates on both sides of the comparison
        return !(event.rawX < x || event.rawX > x + targetView.width || event.rawY < y || event.rawY > y + targetView.height)
    }

    private fun ensureLikeView() {
        // Only the first call inflates and adds the overlay; later calls reuse it.
        if (likeView2 == null) {
            likeView2 = LayoutInflater.from(context).inflate(R.layout.sns_liked, this, false)
            this@SnsContentLayout.addView(likeView2)
        }
        showLikeAnimation()
    }

    fun setSnsViewListener(snsViewListener: ISnsContentLayoutListener) {
        this.snsViewListener = snsViewListener
    }

    private fun triggerLike() {
        ensureLikeView()

        // Every double tap reports true; with no listener set, only the animation plays.
        if (snsViewListener != null) {
            snsViewListener!!.onLikeBtnClicked(true)
        }
    }

    fun hideLikeView() {
        likeView2?.visibility = View.GONE
    }

    private fun showLikeAnimation() {
        // INVISIBLE keeps the overlay hidden during the 150 ms delay; the listener below shows it
        // when the animation starts and sets it GONE when it ends.
        likeView2?.visibility = View.INVISIBLE
        AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
            override fun run() {
                val likeAnim = AnimationUtils.loadAnimation(context, R.anim.like_animation)
                likeAnim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                        likeView2?.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        likeView2?.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                })
                likeView2?.startAnimation(likeAnim)
            }
        }, 150, TimeUnit.MILLISECONDS)
    }

    /* override */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true keeps the whole gesture here, so children get no touch events and are
        // reached only through performClick.
        gestureDetector.onTouchEvent(ev)
        return true
    }

    /**
     * GestureListener
     */
    private inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            likeView = e
            val singleTapTask = DelayedSingleTapTask(e)
            // Waits the double-tap timeout so a double tap can set likeTriggered first and cancel this click.
            AndroidSchedulers.mainThread().scheduleDirect(singleTapTask, ViewConfiguration.getDoubleTapTimeout().toLong(), TimeUnit.MILLISECONDS)
            return super.onSingleTapUp(e)
        }

        /**
         * The first tap of the double tap has already scheduled a single-tap task; the flag makes
         * that task skip its click.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // disable single click task
            likeTriggered = true
            triggerLike()
            return true
        }

        private inner class DelayedSingleTapTask(private val event: MotionEvent?) : Runnable {
            override fun run() {
                if (!likeTriggered) {
                    dispatchToChildren(this@SnsContentLayout, event)
                }
                // Reset on either path so the next gesture starts clean.
                likeTriggered = false
            }

        }

    }
}
