/*
 * Adds gaps between cells of a GridLayoutManager list, using a 4dp unit converted to pixels once.
 * Side gaps depend on the span position and are mirrored for right-to-left locales. Every row
 * except the last gets a bottom gap.
 */
package club.daltelio.ui.sns.like.decoration

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.LocaleUtils2 as LocaleUtils
import club.daltelio.baselibrary.utils.ScreenUtils

class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    companion object {
        private val spacing = ScreenUtils.dp2px(FFApplication.getHelper(), 4f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val totalSize = parent.adapter?.itemCount ?: 0
        // A single item gets no offsets at all.
        if (totalSize == 1) {
            return
        }
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        val gridLayoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val spanSize = params.spanSize
        val spanIndex = params.spanIndex
        val position = parent.getChildAdapterPosition(view)
        val spanGroupIndex = gridLayoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)
        val lastSpanGroupIndex = gridLayoutManager.spanSizeLookup.getSpanGroupIndex(totalSize, spanCount)

        val isRtl = LocaleUtils.isRtl()
        // 左右间距
        if (spanIndex == 0) {
            // The first span takes its gap only on its inner side: right in LTR, left in RTL.
            outRect.left = if (isRtl) spacing else 0
            outRect.right = if (isRtl) 0 else spacing
        } else if (spanIndex + spanSize == spanCount) {
            outRect.left = if (isRtl) 0 else spacing
            outRect.right = if (isRtl) spacing else 0
        } else {
            // Middle spans take a gap on both sides, so every column gap comes to spacing*2, the
            // same as the row gap.
            outRect.left = spacing
            outRect.right = spacing
        }
        // 底部间距
        val num = spanCount / spanSize
        // Example with one-span items: spanCount 2 and totalSize 5 give num 2 and
        // lastSpanGroupIndex 2. Since 5 % 2 != 0, line is 3, so rows 0 and 1 get a bottom gap and
        // row 2 does not.
        val line = if (totalSize % num == 0) lastSpanGroupIndex else lastSpanGroupIndex + 1
        // 最后一行无底部间距
        if (spanGroupIndex < line - 1) {
            outRect.bottom = spacing * 2
        }
    }
}
