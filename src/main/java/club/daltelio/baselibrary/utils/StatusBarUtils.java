/*
 * Colors or hides the status-bar view that StatusBarCompatRootLayout tags, and switches status-bar
 * icon mode on Android 6.0 and later. setStatusBarColor finds the tagged view in the window's
 * decor view, and getColorForStyle maps a style to a color, falling back to a translucent black
 * shade when the style is null or a color lookup fails.
 */
package club.daltelio.baselibrary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.widget.StatusBarCompatRootLayout;

import com.crashlytics.android.Crashlytics;

public class StatusBarUtils {

    public enum StatusBarStyle {
        WHITE, GRAY, BLACK
    }

    /**
     * Black at alpha 112 of 255, about 44 percent opaque.
     */
    private static final int defaultShadeColor = Color.argb(112, 0, 0, 0);

    public static void setStatusBarColor(Activity activity, StatusBarStyle style, boolean isGone, boolean isLight) {

        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();

        // Null when the activity's layout has no view with this tag; the color step is then
        // skipped, but the icon mode below is still applied.
        View view = window.getDecorView().findViewWithTag(StatusBarCompatRootLayout.STATUS_BAR_TAG);

        if (view != null) {
            if (isGone) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(getColorForStyle(style));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarHelper.setStatusBarDarkMode(window, isLight);
        }

    }

    private static int getColorForStyle(StatusBarStyle style) {
        if (style == null) {
            return defaultShadeColor;
        }

        int color = defaultShadeColor;

        try {
            switch (style) {
                case WHITE:
                    color = getWhiteStatusColor();
                    break;
                case GRAY:
                    color = getGrayStatusColor();
                    break;
                case BLACK:
                    color = getBlackStatusColor();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("statusbar_get", e.getMessage());
            Crashlytics.logException(e);
        }

        return color;
    }

    private static int getWhiteStatusColor() {
        // White only from Android 6.0, where dark status-bar icons can be requested; older
        // versions get the shade instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Color.WHITE : defaultShadeColor;
    }

    private static int getGrayStatusColor() {
        // Black at alpha 0xaa, 170 of 255, from Android 6.0; older versions get the shade.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0xaa000000 : defaultShadeColor;
    }

    private static int getBlackStatusColor() {
        return 0xff000000;
    }
}
