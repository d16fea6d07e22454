// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from the project's callers.
package com.scwang.smartrefresh.layout.footer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/** Three balls that pulse one after another while load-more runs. */
public class BallPulseFooter extends View implements RefreshFooter {
    /**
     * This footer is one View that draws its own balls, while the library's footer is a layout
     * that wraps a separate ball view.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xffeeeeee;
    private int animatingColor = 0xffe75946;
    private ValueAnimator animator;
    private float phase;

    /**
     * Only the Context constructor exists here, so unlike the library's footer this one cannot be
     * inflated from layout XML.
     */
    public BallPulseFooter(Context context) {
        super(context);
        paint.setColor(normalColor);
    }

    public BallPulseFooter setNormalColor(@ColorInt int color) {
        normalColor = color;
        if (animator == null) {
            paint.setColor(color);
            invalidate();
        }
        return this;
    }

    public BallPulseFooter setAnimatingColor(@ColorInt int color) {
        animatingColor = color;
        if (animator != null) {
            paint.setColor(color);
            invalidate();
        }
        return this;
    }

    /** Colours the balls now, whatever the state. */
    public BallPulseFooter setIndicatorColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        if (animator != null) {
            return;
        }
        paint.setColor(animatingColor);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        paint.setColor(normalColor);
        invalidate();
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(DensityUtil.dp2px(60), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = DensityUtil.dp2px(4);
        float gap = radius * 3;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            float scale = 1f;
            if (animator != null) {
                // each ball shrinks and grows once per cycle, a third of a cycle after the last
                float t = (phase + 1f - i / 3f) % 1f;
                scale = 0.4f + 0.6f * Math.abs(1f - 2f * t);
            }
            canvas.drawCircle(cx + (i - 1) * gap, cy, radius * scale, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        onFinish(null, false);
        super.onDetachedFromWindow();
    }
}
