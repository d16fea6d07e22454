/*
 * Reads the display locale and tells whether its script is laid out right to left.
 */
package club.daltelio.baselibrary.utils;

import android.os.Build;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleUtils2 {

    public static Locale getCurrentLocale() {
        Locale locale;
        // From Android O the DISPLAY category is used, because it can differ from the general
        // default locale. Older versions have only the single default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locale = Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Whether the current locale is written right to left (Arabic, Hebrew, ...).
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(getCurrentLocale()) == View.LAYOUT_DIRECTION_RTL;
    }
}
