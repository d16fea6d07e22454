/*
 * A SwipeRefreshLayout subclass that adds nothing, giving the app its own type for layouts and
 * code.
 */
package club.daltelio.baselibrary.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container (for web pages).
 */
public class BaseSwipeRefreshLayout extends SwipeRefreshLayout {

    public BaseSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * This constructor lets the class be inflated from XML layouts.
     */
    public BaseSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
