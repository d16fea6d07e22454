/*
 * Adds vertical spacing between channel rows: each row gets `spacing` pixels below it, the row at
 * adapter position 0 also gets it above, and there is no horizontal inset.
 */
package club.daltelio.ui.message.index.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;


public class ChannelItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    public ChannelItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = spacing;
        // Only the first position gets a top gap, so adjacent rows are one spacing apart and the
        // list ends match them.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
    }

}
