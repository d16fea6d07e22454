/*
 * A text view that reports a touch as handled only when a clickable span took it, with a movement
 * method that finds the span under the finger. onTouchEvent clears clicked, lets the superclass
 * pass the event to the movement method, ignores the superclass result and returns the flag, which
 * ClickSpanMovementMethod sets on a hit; touches on plain text return false so parents can handle
 * them. The flag can only become true when the caller installs ClickSpanMovementMethod on the
 * view.
 */
package club.daltelio.baselibrary.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * This textView is mainly used to set clickable span sub-string.
 */
public class ClickSpanTextView extends AppCompatTextView {

    /**
     * Package-private so the nested movement method can set it.
     */
    boolean clicked;

    public ClickSpanTextView(Context context) {
        super(context);
    }

    public ClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clicked = false;
        super.onTouchEvent(event);
        return clicked;
    }


    public static class ClickSpanMovementMethod extends LinkMovementMethod {
        static ClickSpanMovementMethod instance;

        public static ClickSpanMovementMethod getInstance() {
            if (instance == null)
                instance = new ClickSpanMovementMethod();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            // Move and other actions skip span lookup and go straight to Touch for scrolling.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view to layout coordinates: a touch at x 50 with left padding 10 and
                // scrollX 30 maps to 70.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // Down highlights the span's text by selecting its range; up runs its onClick,
                    // the first span when several overlap the offset.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof ClickSpanTextView) {
                        ((ClickSpanTextView) widget).clicked = true;
                    }
                    return true;
                } else {
                    // No span here: the selection is cleared and Touch may scroll, but false is
                    // returned either way.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

}
