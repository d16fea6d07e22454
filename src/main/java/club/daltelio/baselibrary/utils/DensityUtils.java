/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel, e.g. 10dp at
 * density 2.75 gives 27.5 + 0.5, which is 28.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;

public class DensityUtils {
    //dp 转化为 px
    public static int dp2px(Context cont, int dp) {
        return (int) (dp * cont.getResources().getDisplayMetrics().density + 0.5f);
    }
}
