/*
 * Text view that draws glyphs from the bundled icon font and, when its mirror attribute is on and
 * the locale reads right to left, flips its drawing horizontally so direction-sensitive icons
 * point the right way.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.LocaleUtils2;
import club.daltelio.system.FontUtil;

/**
 * 支持镜像的iconfont view
 */
public class IconFontTextView extends TextView {

    private boolean mirror = false;

    // ---------------constructor-------------
    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IconFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView);
        // Index 0 of the styleable; mirroring is on unless the XML turns it off.
        this.mirror = typedArray.getBoolean(0, true);
        typedArray.recycle();
        Typeface typeface = FontUtil.createTypeface(context, "fonts/iconfont.ttf");
        setTypeface(typeface);
    }

    private void mirrorCanvas(Canvas canvas) {
        boolean needMirror = mirror && LocaleUtils2.isRtl();
        if (needMirror) {
            // Scaling x by -1 around the view's center mirrors in place, and it must run before
            // super.onDraw so the glyphs are drawn into the flipped canvas.
            canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mirrorCanvas(canvas);
        super.onDraw(canvas);
    }
}
