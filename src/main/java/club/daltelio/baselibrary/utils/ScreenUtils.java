/*
 * Gives screen size in pixels, the status bar height and dp/px conversions. Width and height are
 * read once from the default display and kept in static fields, so later calls return the cached
 * numbers even if the display changes.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.log.XlogManager;

import java.lang.reflect.Field;

public class ScreenUtils {

    /**
     * -1 marks not yet measured; any value at or below 0 triggers a new measurement.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    private static final TypedValue typedValue = new TypedValue();

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            WindowManager windowManager = (WindowManager) BaseApplication.instance
                .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            WindowManager windowManager = (WindowManager) BaseApplication.instance
                .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    public static int getStatusBarHeight(Context context) {

        int result = -1;

        try {
            // Looks up the platform's internal dimension class by reflection to get the resource
            // id of status_bar_height; on any failure the method returns -1.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(id);

        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("ScreenUtils", e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, so 33.
        return (int) (px / scale + 0.5f);
    }


}
