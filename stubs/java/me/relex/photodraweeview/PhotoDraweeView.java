// Stand-in for PhotoDraweeView (me.relex:photodraweeview), written from the project's callers: a Fresco
// drawee that the user can pinch to zoom (1x to 3x), drag while zoomed, and double-tap back to 1x.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private int imageWidth;
    private int imageHeight;

    /**
     * Only the Context constructor exists here, so unlike the library's view this one cannot be
     * inflated from layout XML.
     */
    public PhotoDraweeView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= MIN_SCALE) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here always snaps back to 1x without animation, whereas the
                // library's double tap steps up through medium and maximum zoom around the tap
                // before returning to minimum.
                resetZoom();
                return true;
            }
        });
    }

    /** Takes the loaded image's size and shows the image whole again. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        resetZoom();
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void resetZoom() {
        matrix.reset();
        invalidate();
    }

    /**
     * Keeps the shown image (fitted into the view by its size) from leaving a gap at an edge: an image
     * narrower than the view stays centred, a wider one is held against the edges.
     */
    private void keepInside() {
        float width = getWidth();
        float height = getHeight();
        if (imageWidth > 0 && imageHeight > 0) {
            float fit = Math.min(width / imageWidth, height / imageHeight);
            float shownWidth = imageWidth * fit;
            float shownHeight = imageHeight * fit;
            bounds.set((width - shownWidth) / 2, (height - shownHeight) / 2, (width + shownWidth) / 2, (height + shownHeight) / 2);
        } else {
            bounds.set(0, 0, width, height);
        }
        matrix.mapRect(bounds);
        matrix.postTranslate(correction(bounds.left, bounds.right, width), correction(bounds.top, bounds.bottom, height));
        invalidate();
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager holding this view must not take the drag as a page swipe.
        ViewParent parent = getParent();
        if (parent != null) {
            // While zoomed, this view keeps the drag even at an image edge, whereas the library
            // lets the pager take over once an edge is reached.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
