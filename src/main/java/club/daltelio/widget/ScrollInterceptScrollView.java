/*
 * ScrollView that takes over a touch gesture from its children as soon as the finger has moved
 * vertically more than the system touch slop since the down event. The down position is recorded
 * first, and each move event is compared against it before the normal ScrollView interception
 * logic runs.
 */
package club.daltelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollInterceptScrollView extends ScrollView {

    private int touchSlop;
    private int downX;
    private int downY;

    // ---------------constructor-------------
    public ScrollInterceptScrollView(Context context) {
        this(context, null);
    }

    public ScrollInterceptScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollInterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // The slop is the platform's scaled minimum distance that counts as a drag, so taps and
        // small jitters still reach the children.
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int moveY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the distance stays correct even if the view
                // itself scrolls during the gesture.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getRawY();
                // Only vertical distance is checked, so horizontal drags are left to the children
                // or the default logic.
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;

        }

        return super.onInterceptTouchEvent(ev);
    }
}
