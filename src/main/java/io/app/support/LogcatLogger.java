/*
 * Writes messages to Android logcat through android.util.Log, dropping any whose level is below a
 * threshold fixed at construction. Each level method checks isLoggable and then calls the matching
 * Log method. The two-argument forms delegate to the three-argument ones with a null throwable.
 * The level-taking log methods use Log.println instead, and the four-argument form can bypass the
 * threshold.
 */
package io.app.support;

import android.util.Log;

/**
 * Logger writing to logcat
 */
public class LogcatLogger implements ErrorLogger {

    /**
     * Minimum Android log priority accepted, compared numerically against Log constants, where
     * VERBOSE is lowest and ERROR highest among those used here.
     */
    private int minLevel;

    public LogcatLogger(int minLevel) {
        this.minLevel = minLevel;
    }

    public LogcatLogger() {
        // Default threshold INFO: info, warn and error pass, while debug and verbose are dropped.
        this.minLevel = Log.INFO;
    }

    @Override
    public boolean isLoggable(final String tag, final int level) {
        // The tag is ignored; only the numeric level decides. With the default INFO (4), DEBUG (3)
        // gives 4 <= 3, false, while WARN (5) gives 4 <= 5, true.
        return minLevel <= level;
    }

    @Override
    public void debug(final String tag, String msg, final Throwable cause) {
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg, cause);
        }
    }

    /**
     * Public helper outside ErrorLogger that lets verbose messages carry a throwable; verbose
     * delegates here, as info does to logInfo.
     */
    public void logVerbose(final String tag, String msg, final Throwable cause) {
        if (isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg, cause);
        }
    }

    public void logInfo(final String tag, String msg, final Throwable cause) {
        if (isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg, cause);
        }
    }

    @Override
    public void warn(final String tag, String msg, final Throwable cause) {
        if (isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg, cause);
        }
    }

    @Override
    public void error(final String tag, String msg, final Throwable cause) {
        if (isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, cause);
        }
    }

    @Override
    public void debug(final String tag, String msg) {
        debug(tag, msg, null);
    }

    @Override
    public void verbose(final String tag, String msg) {
        logVerbose(tag, msg, null);
    }

    @Override
    public void info(final String tag, String msg) {
        logInfo(tag, msg, null);
    }

    @Override
    public void warn(final String tag, String msg) {
        warn(tag, msg, null);
    }

    @Override
    public void error(final String tag, String msg) {
        error(tag, msg, null);
    }

    @Override
    public void log(final int level, final String tag, final String msg) {
        log(level, tag, msg, false);
    }

    @Override
    public void log(final int level, final String tag, final String msg, 
                    final boolean alwaysLog) {
        // alwaysLog skips the threshold check entirely, so a DEBUG message is printed even under
        // the default INFO threshold; Log.println takes no throwable.
        if (alwaysLog || isLoggable(tag, level)) {
            Log.println(level, tag, msg);
        }
    }
}
