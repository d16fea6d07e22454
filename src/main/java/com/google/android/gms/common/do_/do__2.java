/*
 * Wraps Android logging under one tag and adds a fixed prefix built from optional extra names. The
 * constructor finds the lowest priority the tag allows, once. do__6 logs at debug level only when
 * that threshold permits, while if__4 logs at error level every time. Both build the message the
 * same way: they format it when arguments are given, then put the prefix in front.
 */
package com.google.android.gms.common.do_;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

public class do__2 {
    private final String do__5;
    private final int int__3;
    private final GmsLogger for__3;
    private final String if__4;

    public do__2(String str, String... strArr) {
        this(str, buildPrefix(strArr));
    }

    // Joins the extra names as "[a,b] ", or nothing when there are none.
    private static String buildPrefix(String... strArr) {
        String str2;
        if (strArr.length == 0) {
            str2 = "";
        } else {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append('[');
            for (String str3 : strArr) {
                if (stringBuilder2.length() > 1) {
                    stringBuilder2.append(",");
                }
                stringBuilder2.append(str3);
            }
            stringBuilder2.append(']').append(' ');
            str2 = stringBuilder2.toString();
        }
        return str2;
    }

    private do__2(String str, String str2) {
        if__4 = str2;
        do__5 = str;
        for__3 = new GmsLogger(str);
        // Lowest log priority that is enabled for the tag.
        int i = 2;
        // Scans priorities 2 through 7. If none is loggable, the loop ends at 8, so do__5 returns
        // false for every level from 2 to 7.
        while (7 >= i && !Log.isLoggable(do__5, i)) {
            i++;
        }
        this.int__3 = i;
    }

    public boolean do__5(int i) {
        return this.int__3 <= i;
    }

    public void do__6(String str, @Nullable Object... objArr) {
        if (do__5(3)) {
            Log.d(do__5, for__3(str, objArr));
        }
    }

    public void if__4(String str, @Nullable Object... objArr) {
        Log.e(do__5, for__3(str, objArr));
    }

    private final String for__3(String str, @Nullable Object... objArr) {
        // With no arguments the text is used as is, so a stray percent sign in it is not treated
        // as a format code.
        if (objArr != null && objArr.length > 0) {
            str = String.format(Locale.US, str, objArr);
        }
        return if__4.concat(str);
    }
}
