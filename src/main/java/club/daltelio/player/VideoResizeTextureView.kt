/*
 * TextureView that sizes itself to show a video at its aspect ratio inside the space its parent
 * offers. setVideoSize and setRotation store their input and request layout on a change. onMeasure
 * combines the stored values and display type with the measure specs and the parent's measured
 * size. Type 1 stretches to the parent's aspect, 2 covers the parent, 3 uses the raw pixel size,
 * and any other value just fits the specs. A rotation of 90 or 270 swaps the roles of width and
 * height.
 */
package club.daltelio.player

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

class VideoResizeTextureView : TextureView {
    /**
     * Both stay 0 until setVideoSize is called. While either is 0, onMeasure uses the default
     * sizes from the specs and skips all aspect logic.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var displayType = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setVideoSize(width: Int, height: Int) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width
            videoHeight = height
            requestLayout()
        }
    }

    /**
     * This does not request layout, so a new type takes effect at the next measure pass.
     */
    fun setVideoDisplayType(type: Int) {
        displayType = type
    }

    /**
     * onMeasure swaps dimensions for 90 and 270 degrees, so a changed rotation needs a new
     * measure.
     */
    override fun setRotation(rotation: Float) {
        if (rotation != this.rotation) {
            super.setRotation(rotation)
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // The rotation is truncated to whole degrees, and only exactly 90 and 270 are treated as
        // sideways.
        val rotation = rotation.toInt()

        var width = videoWidth
        var height = videoHeight
        // These are the parent's measured sizes from its latest pass. When either is 0, the type 1
        // and type 2 adjustments are skipped.
        var parentHeight = (parent as View).measuredHeight
        var parentWidth = (parent as View).measuredWidth

        if (0 != parentWidth && 0 != parentHeight
                && 0 != width && 0 != height) {
            if (displayType == 1) {
                if (rotation == 90 || rotation == 270) {
                    val temp = parentWidth
                    parentWidth = parentHeight
                    parentHeight = temp
                }
                // This replaces the video height so the video takes the parent's aspect ratio. For
                // example, a 1920x1080 video in a 1080x2340 parent gets height 1920*2340/1080 =
                // 4160, and the fit below then fills the parent, stretching the image.
                height = width * parentHeight / parentWidth        //锁定上下
            }
        }

        // The view is measured unrotated, so for a sideways rotation the specs are swapped to
        // match the box it will fill after rotating.
        if (rotation == 90 || rotation == 270) {
            val temp = widthMeasureSpec
            widthMeasureSpec = heightMeasureSpec
            heightMeasureSpec = temp
        }
        // These are the fallback sizes when the video size is unknown: the spec size under EXACTLY
        // or AT_MOST, otherwise the video dimension.
        var w = View.getDefaultSize(width, widthMeasureSpec)
        var h = View.getDefaultSize(height, heightMeasureSpec)

        if (width > 0 && height > 0) {
            val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)

            if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                w = widthSpecSize
                h = heightSpecSize

                // One side shrinks to keep the video ratio. For example, a 1920x1080 video in an
                // exact 1080x1080 box gives 1920*1080 > 1080*1080, so h = 1080*1080/1920 = 607 and
                // w stays 1080.
                if (width * h < w * height) {
                    w = h * width / height
                } else if (width * h > w * height) {
                    h = w * height / width
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // The width is fixed and the height follows the ratio. If that height exceeds an
                // AT_MOST bound, both sides are scaled down to the bound.
                w = widthSpecSize
                h = w * height / width

                if (heightSpecMode == View.MeasureSpec.AT_MOST && h > heightSpecSize) {
                    w = heightSpecSize * width / height
                    h = heightSpecSize
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // This mirrors the previous case, with the height fixed instead.
                h = heightSpecSize
                w = h * width / height

                if (widthSpecMode == View.MeasureSpec.AT_MOST && w > widthSpecSize) {
                    w = widthSpecSize
                    h = w * height / width
                }
            } else {
                // No side is exact here, so the code starts from the video's own size and shrinks
                // it into each AT_MOST bound in turn, keeping the ratio.
                w = width
                h = height

                if (heightSpecMode == View.MeasureSpec.AT_MOST && h > heightSpecSize) {
                    h = heightSpecSize
                    w = h * width / height
                }

                if (widthSpecMode == View.MeasureSpec.AT_MOST && w > widthSpecSize) {
                    w = widthSpecSize
                    h = w * height / width
                }
            }
        }

        if (0 != parentWidth && 0 != parentHeight
                && 0 != width && 0 != height) {
            when (displayType) {
                // Type 3 ignores the specs and uses the video's pixel size.
                3 -> {
                    w = width
                    h = height
                }
                // Type 2 grows the fitted size until it covers the parent, cropping the overflow;
                // c and p are height-to-width ratios. For example, a 1000x2000 video fitted to
                // 500x1000 in a 1000x1000 parent gives c=2 > p=1, so h = 1000/500*1000 = 2000 and
                // w = 1000.
                2 -> {
                    if (rotation == 90 || rotation == 270) {
                        val temp = parentWidth
                        parentWidth = parentHeight
                        parentHeight = temp
                    }
                    val c: Double = height.toDouble() / width.toDouble()
                    val p: Double = parentHeight.toDouble() / parentWidth.toDouble()
                    if (c > p) {//高的比例大，锁定宽度
                        h = (parentWidth.toDouble() / w.toDouble() * h.toDouble()).toInt()
                        w = parentWidth
                    } else if (c < p) {//宽的比例大，锁定高度
                        w = (parentHeight.toDouble() / h.toDouble() * w.toDouble()).toInt()
                        h = parentHeight
                    }
                }
            }
        }

        setMeasuredDimension(w, h)
    }

    companion object
}
