/*
 * Writes info-level logcat lines under the devlog tag, skipping null text or when enabled is
 * false.
 */
package club.daltelio.baselibrary.utils;

import android.util.Log;

public class DebugLog {

    public static boolean enabled = true;

    public static void log(String info) {
        if (!enabled || info == null) {
            return;
        }
        Log.i("devlog", "devlog:" + info);
    }
}
