/*
 * A vertical LinearLayout that inflates status_bar_layout into itself in the constructor and keeps
 * its fake_status_bar view as the status bar view. Because this happens before any XML children
 * are added, the bar sits above the content. Its visibility and color come from the StatusBarView
 * and StatusBarBg attributes and can be changed later through the two setters.
 */
package club.daltelio.baselibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import club.daltelio.baselibrary.R;

/**
 * 垂直的LinearLayout，顶部放置一个假状态栏View，可通过setStatusBarViewBg动态设置其背景颜色
 */
public class StatusBarCompatRootLayout extends LinearLayout {
    /**
     * Set as the bar's tag so other code can find it by identity, e.g. with findViewWithTag.
     */
    public final static Object STATUS_BAR_TAG = new Object();

    private View fakeStatusBar;//增加一个默认状态下的View

    /**
     * 使用代码创建
     */
    public StatusBarCompatRootLayout(Context context) {
        this(context, null);
    }

    /**
     * 使用XML布局创建，可通过设置{@link R.styleable#StatusBarCompat_StatusBarBg}
     * 来改变状态栏颜色设置
     */
    public StatusBarCompatRootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StatusBarCompatRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, context);
    }

    private void initAttrs(AttributeSet attrs, Context context) {
        final TypedArray v = context.obtainStyledAttributes(attrs, R.styleable.StatusBarCompat);
        // Applied only when the attribute is present, so any color, opaque white included, works.
        boolean mHasStatusBarColor = v.hasValue(R.styleable.StatusBarCompat_StatusBarBg);
        int mStatusBarColor = v.getColor(R.styleable.StatusBarCompat_StatusBarBg, -1);
        // StatusBarView defaults to true, so the bar is shown unless the attribute turns it off.
        boolean mShowStatusBarView = v.getBoolean(R.styleable.StatusBarCompat_StatusBarView, true);
        v.recycle();

        View root = LayoutInflater.from(context).inflate(R.layout.status_bar_layout, this);
        // status_bar_layout must contain a view with id fake_status_bar; the setters use it
        // without a null check.
        fakeStatusBar = root.findViewById(R.id.fake_status_bar);//获得顶部View
        if (mShowStatusBarView) {
            fakeStatusBar.setVisibility(View.VISIBLE);
        } else {
            fakeStatusBar.setVisibility(View.GONE);
        }
        if (mHasStatusBarColor) {//设置StatusBar的背景颜色
            fakeStatusBar.setBackgroundColor(mStatusBarColor);
        }
        // Vertical, so the bar stacks above the children added after it.
        this.setOrientation(LinearLayout.VERTICAL);
        fakeStatusBar.setTag(STATUS_BAR_TAG);
    }

    public void setStatusBarViewBg(@ColorInt int statusBarColor) {
        // Any color int is applied, opaque white (-1) included.
        fakeStatusBar.setBackgroundColor(statusBarColor);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no space.
     */
    public void setStatusBarViewVisible(boolean flag) {
        if (flag) {
            fakeStatusBar.setVisibility(View.VISIBLE);
        } else {
            fakeStatusBar.setVisibility(View.GONE);
        }
    }
}
