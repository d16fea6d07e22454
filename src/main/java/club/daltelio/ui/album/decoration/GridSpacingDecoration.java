/*
 * Adds 1dp gaps between cells of a four-column grid and 2dp below each cell, dropping the outer
 * gap at row edges.
 */
package club.daltelio.ui.album.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import club.daltelio.baselibrary.utils.ScreenUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        int spanWidth = ScreenUtils.dp2px(parent.getContext(), 1.0F);
        int verticalSpanWidth = spanWidth * 2;
        int horizontalSpanWidth = spanWidth;
        // Position 0 gives index 1, so left is 0 and right is 1dp. Position 3 gives index 0, so
        // right is 0. Every cell gets 2dp at the bottom.
        int index = (position + 1) % 4;
        if (index == 0) {
            horizontalSpanWidth = 0;
        } else if (index == 1) {
            spanWidth = 0;
        }
        outRect.set(spanWidth, 0, horizontalSpanWidth, verticalSpanWidth);
    }
}
