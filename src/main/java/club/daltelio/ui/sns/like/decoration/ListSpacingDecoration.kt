/*
 * Puts a 10dp gap above each list item except the one at adapter position 0. It zeroes the other
 * three offsets.
 */
package club.daltelio.ui.sns.like.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.ScreenUtils

class ListSpacingDecoration : RecyclerView.ItemDecoration() {
    companion object {
        private val spacing = ScreenUtils.dp2px(FFApplication.getHelper(), 10f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // getChildAdapterPosition returns -1 while an item is being removed, so that item falls to
        // the else branch and keeps the gap.
        if (position == 0) {
            outRect.top = 0
        } else {
            outRect.top = spacing
        }
        outRect.left = 0
        outRect.right = 0
        outRect.bottom = 0
    }

}
