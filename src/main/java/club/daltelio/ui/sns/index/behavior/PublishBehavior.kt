/*
 * Slides a content view down by 60dp, or back to rest, as the user scrolls or flings inside a
 * CoordinatorLayout. Touch events reach a GestureDetector through onInterceptTouchEvent, which
 * only observes them and returns the base behavior's result. The shown and animating flags make
 * the detector ignore gestures while a slide runs, and skip a slide that would not change the
 * state.
 */
package club.daltelio.ui.sns.index.behavior

import android.animation.Animator
import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import club.daltelio.baselibrary.animation.SimpleAnimatorListener
import club.daltelio.baselibrary.utils.ScreenUtils

class PublishBehavior(private val context: Context, private val contentView: View) : CoordinatorLayout.Behavior<View>() {

    private var shown = true
    private var animating = false

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener(){
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            if (!animating){
                // GestureDetector reports distanceY as the previous Y minus the current Y, so a
                // positive value (finger moving up) hides the view and any other value shows it.
                if (distanceY > 0){
                    hide()
                } else {
                    show()
                }
            }
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (!animating){
                // A fling with positive velocityY, which the detector reports for downward motion,
                // hides the view; any other fling shows it.
                if (velocityY > 0){
                    hide()
                } else {
                    show()
                }
            }
            return false
        }
    })

    private fun hide() {
        if (!shown){
            return
        }
        shown = false

        animating = true
        // Translates by 60dp converted to pixels, e.g. 120px at a density of 2.
        val animator = contentView.animate().translationY(ScreenUtils.dp2px(context, 60f).toFloat())
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 300
        animator.setListener(object : SimpleAnimatorListener(){
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                animating = false
            }
        })
        animator.start()
    }

    private fun show() {
        if (shown){
            return
        }
        animating = true
        shown = true

        val animator1 = contentView.animate().translationY(0f)
        animator1.setListener(object : SimpleAnimatorListener(){
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                animating = false
            }
        })
        animator1.interpolator = AccelerateDecelerateInterpolator()
        animator1.duration = 300
        animator1.start()
    }

    fun interceptTouch(parent: CoordinatorLayout, child: LinearLayout, ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        // Precondition: the child must be a LinearLayout, otherwise this cast throws
        // ClassCastException.
        return this.interceptTouch(parent, child as LinearLayout, ev)
    }

}
