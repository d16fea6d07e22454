/*
 * Toggles the light-status-bar system UI flag on a window's decor view; with the flag set, the
 * status bar icons are dark.
 */
package club.daltelio.baselibrary.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Switches the status bar icons between dark (on a light bar) and light.
 */
public class LightStatusBarHelper {

    public static void setStatusBarDarkMode(Window window, boolean darkIcons) {
        // The flag exists from API 23 (M), so older devices and a null window are left unchanged.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // Reading the current flags and changing only this bit keeps every other system UI flag as
        // it was.
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
