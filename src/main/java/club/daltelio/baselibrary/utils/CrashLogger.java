/*
 * Sends throwables to Crashlytics as non-fatal reports; every entry point ends in
 * Crashlytics.logException.
 */
package club.daltelio.baselibrary.utils;

import com.crashlytics.android.Crashlytics;

/**
 * Reports non-fatal errors to Crashlytics.
 */
public class CrashLogger {

    /**
     * A null throwable is dropped, so callers may pass whatever they caught.
     */
    public static void logThrowable(Throwable throwable) {
        if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    public static void logException(Throwable throwable) {
        logThrowable(throwable);
    }

    /**
     * Reports a message as an exception, so it shows up with the non-fatal errors.
     */
    public static void logExceptionMessage(String message) {
        // The stack trace is captured when this exception is created, here at the report, not
        // where the problem arose.
        Crashlytics.logException(new Exception(message));
    }
}
