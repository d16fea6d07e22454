/*
 * Adds 1 dp gaps between the cells of a four-column grid and 2 dp below each cell, with no outer
 * gap at the grid's left and right edges.
 */
package club.daltelio.ui.video.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import club.daltelio.baselibrary.utils.ScreenUtils

class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        val spacing = ScreenUtils.dp2px(parent.context, 1f)
        val bottom = spacing * 2
        // position is 0-based, so positions 0, 4 and 8 get no left inset and 3, 7 and 11 get no
        // right inset. The rest get 1 dp on both sides.
        val left = if ((position + 1) % 4 == 0) {
            spacing
        } else if ((position + 1) % 4 == 1) {
            0
        } else {
            spacing
        }
        val right = if ((position + 1) % 4 == 0) {
            0
        } else {
            spacing
        }

        outRect.set(left, 0, right, bottom)
    }
}
