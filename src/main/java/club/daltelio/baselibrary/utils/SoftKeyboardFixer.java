/*
 * attach builds a fixer that registers a global layout listener on the view. Each layout pass
 * reads the bottom of the window's visible frame and resizes the view only when that value
 * changed. This stops the listener's own requestLayout from resizing again on every pass.
 */
package club.daltelio.baselibrary.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a view's height equal to the bottom of the visible window area, so it shrinks when the soft keyboard shows.
 */
public class SoftKeyboardFixer {
    public static void attach(View bottomView){
        new SoftKeyboardFixer(bottomView);
    }

    private View view;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass sets the height unless the frame bottom is also 0.
     */
    private int lastHeight;

    private SoftKeyboardFixer(View bottomView){
        // With a null view nothing is registered. Otherwise the listener holds the only reference
        // to this instance.
        if (bottomView != null){
            view = bottomView;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustHeight();
                }
            });
            layoutParams = view.getLayoutParams();
        }
    }

    private void adjustHeight(){
        int height = visibleHeight();
        if (height != lastHeight){
            layoutParams.height = height;
            view.requestLayout();
            lastHeight = height;
        }
    }

    private int visibleHeight(){
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }
}
