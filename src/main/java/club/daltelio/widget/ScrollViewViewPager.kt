/*
 * Sizes this RtlViewPager to its tallest child, so it can sit inside a ScrollView. onMeasure
 * measures every child with the given width spec and an unlimited height. It keeps the largest
 * measured height and passes it to the parent measure as an exact height.
 */
package club.daltelio.widget

import android.content.Context
import android.util.AttributeSet
import com.booking.rtlviewpager.RtlViewPager

/**
 *
 * 高度取所有子View中最大的测量高度，可放在ScrollView中使用
 */
class ScrollViewViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RtlViewPager(context, attrs) {

    /**
     * 确定所有子View的宽和高
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = childCount
        var maxHeight = 0
        var h: Int
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // 这里的measure方法，onMeasure回调，最终实现View的measure回调
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // 获取测量测量后的高，一般情况下，onMeasure执行之后就可以拿到值，
            // 所以不用等到onLayout之后再调用getHeight()
            h = child.measuredHeight
            if (h > maxHeight) maxHeight = h
        }

        val heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
                maxHeight,
                MeasureSpec.EXACTLY
        ) // 最终设置的高度
        // With no children, maxHeight stays 0, so the pager measures to zero height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom)
    }
}
