/*
 * Reports whether the app runs as an instant app and caches one answer tied to the application
 * context it was computed for. A call with a different application context starts a fresh check.
 */
package com.google.android.gms.common.if_;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class do__2 {
    private static Boolean if__4 = null;
    private static Context do__5 = null;

    // The result is cached for the last application context seen.
    public static synchronized boolean do__5(Context context) {
        synchronized(do__2.class) {
            Context applicationContext = context.getApplicationContext();
            if (!(do__5 == null || if__4 == null || do__5 != applicationContext)) {
                return if__4;
            }
            if__4 = null;
            // On Android O and later the package manager answers directly. On earlier versions the
            // answer depends on whether the instant-app runtime class can be loaded.
            if (PlatformVersion.isAtLeastO()) {
                if__4 = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    if__4 = true;
                } catch (ClassNotFoundException e) {
                    if__4 = false;
                }
            }
            // The context is stored only after if__4 is set, so the next call with the same
            // context returns the cached answer.
            do__5 = applicationContext;
            boolean booleanValue = if__4.booleanValue();
            return booleanValue;
        }
    }
}
