/*
 * Reserves size pixels to the right of and below each row and paints that L-shaped strip in one
 * colour.
 */
package club.daltelio.baselibrary.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given size (pixels) after and below every row, filled with the given colour.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    /**
     * Created once and reused in onDraw, which runs on every frame.
     */
    private final Paint paint = new Paint();

    public DividerItemDecoration(int size, @ColorInt int color) {
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs past the bottom so the corner is filled: a child at
            // (0,0)-(100,50) with size 2 gets (100,0)-(102,52) and (0,50)-(100,52).
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}
