/*
 * Shows the loaded bitmap in the given ImageView on success, or the failureResId drawable when
 * loading fails.
 */
package club.daltelio.system

import android.graphics.Bitmap
import android.widget.ImageView

class ImageViewCallback internal constructor(private val imageView: ImageView, private val failureResId: Int) : ShareImageHelper.BitmapLoadListener {
    override fun onSuccess(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    override fun onFailure() {
        imageView.setImageResource(failureResId)
    }
}
