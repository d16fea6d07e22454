// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry
// serves: the calls the app makes (non-fatal exceptions and log lines) go to logcat instead of the
// Crashlytics backend.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
