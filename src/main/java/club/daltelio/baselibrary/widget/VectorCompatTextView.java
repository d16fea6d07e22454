/*
 * An AppCompatTextView that recolours all four compound drawables in one call. It works on the
 * relative start/end slots, so right-to-left layouts keep their order.
 */
package club.daltelio.baselibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view whose compound drawables (vector ones included) can be tinted in one call.
 */
public class VectorCompatTextView extends AppCompatTextView {

    public VectorCompatTextView(Context context) {
        super(context);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the start, top, end and bottom drawables with the colour.
     */
    public void setDrawableCompatColor(@ColorInt int color) {
        // The array order is start, top, end, bottom, the same order the setter below takes.
        Drawable[] drawables = getCompoundDrawablesRelative();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                // mutate gives this view its own drawable state, so tinting does not recolour
                // other views that share the same resource. Wrapping lets DrawableCompat apply the
                // tint on older platforms too.
                Drawable wrapped = DrawableCompat.wrap(drawables[i].mutate());
                DrawableCompat.setTint(wrapped, color);
                drawables[i] = wrapped;
            }
        }
        // Setting the drawables again with intrinsic bounds installs the wrapped ones; empty slots
        // stay null.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
