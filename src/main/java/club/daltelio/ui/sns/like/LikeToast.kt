/*
 * Shows a short, centred toast whose whole view is a like image. One Toast and its ImageView are
 * built lazily and then reused, so later calls only swap the picture and show it again.
 */
package club.daltelio.ui.sns.like

import android.content.Context
import android.support.annotation.IntRange
import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast
import club.daltelio.R
import club.daltelio.baselibrary.BaseApplication

object LikeToast {
private lateinit var toast: Toast

fun showLikeToast(@IntRange(from = 2, to = 3) type: Int) {
    // Any value other than 2 falls through to the type-3 image; IntRange only lets lint flag bad
    // callers.
    val resId = if (type == 2) R.drawable.ic_like_toast_2 else R.drawable.ic_like_toast_3
    val imageView: ImageView
    if (::toast.isInitialized) {
        imageView = toast.view as ImageView
    } else {
        val context: Context = BaseApplication.instance
        toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        imageView = ImageView(context)
        toast.view = imageView
    }
    imageView.setImageResource(resId)
    toast.show()
}
}
