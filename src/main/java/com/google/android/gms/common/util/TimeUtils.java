/*
 * Divides an int by 1000, truncating (1999 gives 1), but returns -1 unchanged.
 */
package com.google.android.gms.common.util;

import java.util.regex.Pattern;

public final class TimeUtils {
    private static Pattern pattern = null;

    public static int toSeconds(int timestamp) {
        if (timestamp == -1) {
            return -1;
        }
        return timestamp / 1000;
    }
}
