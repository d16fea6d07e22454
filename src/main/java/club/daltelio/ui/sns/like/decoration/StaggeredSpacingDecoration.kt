/*
 * Spaces items in a StaggeredGridLayoutManager list using a 4dp unit. Full-span items get no
 * offset. Every other item gets a top gap of two units and side gaps chosen by its span column.
 */
package club.daltelio.ui.sns.like.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.ScreenUtils

class StaggeredSpacingDecoration : RecyclerView.ItemDecoration() {
    companion object {
        private val spacing = ScreenUtils.dp2px(FFApplication.getHelper(), 4f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (layoutParams.isFullSpan) {
            return
        }
        val position = layoutParams.spanIndex
        outRect.top = spacing * 2
        // Span 0 gets a double left edge and a single inner edge, and other spans get the reverse.
        // In two columns, both outer edges and the middle gap then come to spacing*2.
        if (position == 0) {
            outRect.left = spacing * 2
            outRect.right = spacing
        } else {
            outRect.left = spacing
            outRect.right = spacing * 2
        }
        outRect.bottom = 0
    }

}
