/*
 * Turns a Fresco bitmap result into the image's dominant colour as a "#rrggbb" string and settles
 * the React promise with it. It resolves with null on failure or when no colour is found. Each
 * outcome is posted through TaskRunner, and Palette computes the colour asynchronously from a copy
 * of the bitmap.
 */
package club.daltelio.rn.modules

import android.graphics.Bitmap
import android.support.v7.graphics.Palette
import club.daltelio.baselibrary.utils.TaskRunner
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.react.bridge.Promise

/**
 * @discription 通过图片url获取图片主色调
 */
internal class DominantColorSubscriber(private val promise: Promise) : BaseBitmapDataSubscriber() {

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
        TaskRunner.post(object : Runnable {
            override fun run() {
                promise.resolve(null)
            }
        })
    }

    override fun onNewResultImpl(bitmap: Bitmap?) {
        // Fresco's bitmap is only valid while this callback runs, so it is copied before the
        // posted task uses it. A null config falls back to ARGB_8888.
        val copy = bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        TaskRunner.post(object : Runnable {
            override fun run() {
                if (copy == null) {
                    promise.resolve(null)
                    return
                }
                Palette.generateAsync(copy, object : Palette.PaletteAsyncListener {
                    override fun onGenerated(palette: Palette?) {
                        val swatch = palette?.dominantSwatch
                        val color = swatch?.rgb
                        if (color != null) {
                            // 如果用的alpha，则滤掉
                            var colorString = Integer.toHexString(color)
                            // For an opaque colour 0xFF3366CC, toHexString gives "ff3366cc"; the
                            // first two characters are dropped and the promise receives "#3366cc".
                            colorString = if (colorString.length == 8) {
                                colorString.substring(2)
                            } else {
                                colorString
                            }
                            promise.resolve("#" + colorString)
                        } else {
                            promise.resolve(null)
                        }
                    }
                })
            }
        })
    }
}
