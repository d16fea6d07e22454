/*
 * Keeps one lazily created if__2 helper in a static instance shared by the whole process. The
 * first caller's context is the one used, taken as its application context when that is non-null.
 * Contexts passed by later callers are ignored.
 */
package com.google.android.gms.common.if_;

import android.content.Context;

public class for_ {
    private static for_ if__4 = new for_();
    private if__2 do__5 = null;

    private final synchronized if__2 if__4(Context context) {
        Context applicationContext;
        if (this.do__5 == null) {
            if (context.getApplicationContext() != null) {
                applicationContext = context.getApplicationContext();
            } else {
                applicationContext = context;
            }
            this.do__5 = new if__2(applicationContext);
        }
        return this.do__5;
    }

    public static if__2 do__5(Context context) {
        return if__4.if__4(context);
    }
}
