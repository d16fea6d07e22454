/*
 * Flow layout that places visible children left to right and wraps to a new row when the next
 * child would pass the available width. onMeasure measures each child, groups them into Row
 * objects and saves the list; onLayout depends on that saved list for row heights while it repeats
 * the wrap test against the measured width. Rows beyond maxLine are not counted toward the
 * measured height. In right-to-left layouts each child's x is mirrored inside the padding.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import club.daltelio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RowLayout extends ViewGroup {

    private int maxLine = Integer.MAX_VALUE;
    /**
     * Empty until the first onMeasure; onLayout reads from it and expects at least one row.
     */
    private List<Row> rows = Collections.emptyList();
    private int horizontalSpacing;
    private int verticalSpacing;

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    /**
     * @description 解析属性
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout);
        if (a == null) {
            return;
        }

        final Resources res = context.getResources();
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            if (index == 0) {
                // The default applies only if a present attribute cannot be resolved; an absent
                // attribute leaves the spacing at 0, not at 6 dp.
                this.horizontalSpacing = a.getDimensionPixelSize(0,
                        defaultH(res));
            } else if (index == 1) {
                this.verticalSpacing = a.getDimensionPixelSize(1,
                        defaultV(res));
            } else if (index == 2) {
                this.maxLine = a.getInteger(2, Integer.MAX_VALUE);
            }
        }
        a.recycle();
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }


    private static int defaultH(Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, res.getDisplayMetrics());
    }

    private static int defaultV(Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Child measuring and row limits use the content size, so padding is subtracted here.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding();
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding();

        List<Row> rows = new ArrayList<>();
        Row row = new Row(widthSize, widthMode);
        rows.add(row);

        final List<View> views = getLayoutChildren();
        for (View child : views) {
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(
                    makeChildMeasureSpec(lp.width, widthSize, widthMode),
                    makeChildMeasureSpec(lp.height, heightSize, heightMode)
            );

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // canFit returns true when the child would overflow the row, which is when a new row
            // starts.
            if (row.canFit(childWidth)) {
                row = new Row(widthSize, widthMode);
                // Once maxLine rows exist the new Row is not added, so later children are measured
                // into a row that adds nothing to the totals.
                if (rows.size() < maxLine)
                    rows.add(row);
            }
            row.add(childWidth, childHeight);
        }

        // Total up our total width and height
        int totalWidth = 0;
        int totalHeight = 0;

        final int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            final Row measuredRow = rows.get(i);

            // For example, rows 30 and 40 px tall with verticalSpacing 10 give 30 + 10 + 40 = 80,
            // with no spacing after the last row.
            totalHeight += measuredRow.getHeight();
            if (i < rowCount - 1) {
                totalHeight += verticalSpacing;
            }

            totalWidth = Math.max(totalWidth, measuredRow.getWidth());
        }

        // Set our size
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : (getHorizontalPadding() + totalWidth),
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : (getVerticalPadding() + totalHeight)
        );
        // Stored for onLayout, which runs after measuring and reuses these row heights.
        this.rows = Collections.unmodifiableList(rows);
    }

    private int makeChildMeasureSpec(int dimens, int maxSize, int parentMode) {
        if (dimens == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
        }
        if (dimens == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Wrap-content children may take up to the content size but are left unbounded when
            // the parent is.
            return MeasureSpec.makeMeasureSpec(maxSize, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(dimens, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();

        Iterator<Row> rs = rows.iterator();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        Row row = rs.next();

        final List<View> views = getLayoutChildren();
        for (View child : views) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Wraps on the same condition as measuring, but x already includes the spacing after
            // each earlier child.
            if (x - getPaddingLeft() + childWidth > maxWidth) {
                x = getPaddingLeft();
                // Moves down by the height of the row just finished, so a tall child sets the gap
                // for its whole row.
                y += row.height + verticalSpacing;

                if (rs.hasNext()) {
                    row = rs.next();
                }
            }
            int dx;
            // mirror the horizontal position in RTL layouts
            int rtlWidth = getMeasuredWidth() - getPaddingRight();
            if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                dx = x;
            } else {
                // Mirrors the position for RTL. For example, a 320 px wide view with 10 px padding
                // on each side, child 100 and x 10 give 310 - 100 - 10 + 10 = 210.
                dx = rtlWidth - childWidth - x + getPaddingLeft();
            }
            child.layout(
                    dx, y,
                    dx + childWidth, y + childHeight
            );

            x += childWidth + horizontalSpacing;
        }
    }

    private List<View> getLayoutChildren() {
        final List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Gone children take no space and are skipped in both passes, so the two passes see
            // the same list.
            if (child.getVisibility() == GONE)
                continue;

            views.add(child);
        }

        return views;
    }

    protected int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    protected int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }


    /**
     * Tracks the summed width and tallest child of one row while onMeasure fills it.
     */
    private final class Row {
        private final int widthMode;
        private final int maxWidth;

        private int width;
        private int height;

        public Row(int maxWidth, int widthMode) {
            this.maxWidth = maxWidth;
            this.widthMode = widthMode;
        }

        public void add(int childWidth, int childHeight) {
            // For example, with 6 px spacing, children 50 and 40 wide give a width of 50, then 50
            // + 40 + 6 = 96.
            width = widthWithGap(childWidth);
            height = Math.max(height, childHeight);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        private int widthWithGap(int childWidth) {
            return width != 0 ? childWidth + width + horizontalSpacing : childWidth;
        }

        public boolean canFit(int childWidth) {
            // In UNSPECIFIED width mode nothing ever overflows, so every child stays in one row.
            // With maxWidth 100 and a row 96 wide, a 30 px child gives 132, which starts a new
            // row.
            return widthMode != MeasureSpec.UNSPECIFIED && widthWithGap(childWidth) > maxWidth;
        }
    }
}
