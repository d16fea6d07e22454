/*
 * Shows a captcha image next to a refresh icon that spins while a new image loads. Each
 * constructor inflates the same layout and attaches it to the view itself, so the captcha and
 * captcha_refresh children exist whichever constructor runs. A caller starts the spin before a
 * load. Both setCaptchaBitmap and showLoadFailed stop it, so one of them should follow each start.
 */
package club.daltelio.ui.login.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import club.daltelio.R
import club.daltelio.widget.IconFontTextView

class CaptchaView : LinearLayout {


    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_captcha, this,true)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_captcha, this,true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_captcha, this,true)
    }

    fun setCaptchaBitmap(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.captcha).setImageBitmap(bitmap)
        stopRefreshAnimation()
    }

    fun startRefreshAnimation() {
        // Turns the icon a full circle about its own centre, with a pivot of 0.5 on each axis.
        val animation = RotateAnimation(
                0f,
                360f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 800L
        animation.interpolator = LinearInterpolator()
        // An 800 ms linear turn that repeats without end, until stopRefreshAnimation clears it.
        animation.repeatCount = RotateAnimation.INFINITE
        findViewById<IconFontTextView>(R.id.captcha_refresh).startAnimation(animation)
    }

    fun stopRefreshAnimation() {
        findViewById<IconFontTextView>(R.id.captcha_refresh).clearAnimation()
    }

    /**
     * Replaces the captcha with a fixed failure drawable and ends the spin.
     */
    fun showLoadFailed() {
        findViewById<ImageView>(R.id.captcha).setImageDrawable(context.resources.getDrawable(R.drawable.ic_captcha_load_failed))
        stopRefreshAnimation()
    }
}
