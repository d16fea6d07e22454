package club.daltelio.baselibrary.analytics;

import com.crashlytics.android.Crashlytics;

/**
 * Reports failures of app features (payment, share, image saving) to Crashlytics as non-fatal
 * exceptions named after the feature.
 */
public class ExceptionReporter {

    public static void reportException(String name, String message) {
        Crashlytics.logException(new Exception(name + ": " + message));
    }

    /**
     * Like reportException, with the payload that was being handled attached.
     */
    public static void reportFormattedException(String name, String message, String data) {
        Crashlytics.logException(new Exception(name + ": " + message + " data: " + data));
    }

    /**
     * For a feature that could not run (e.g. a share target app not installed).
     */
    public static void reportUnloadException(String message) {
        Crashlytics.logException(new Exception(message));
    }
}
