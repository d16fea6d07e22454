/*
 * Static logging front end that concatenates varargs parts into one message and writes it under a
 * fixed tag, with an on switch and a minimum level.
 */
package com.evdenor.manager;

import android.util.Log;

/**
 * Logs under the "evdenor" tag, dropping anything below minLevel, which is INFO unless changed.
 */
public final class Logger2 {

    private static int minLevel = Log.INFO;

    private static boolean enabled = true;

    public static int verbose(Object... parts) {
        return log(Log.VERBOSE, parts);
    }

    public static int debug(Object... parts) {
        return log(Log.DEBUG, parts);
    }

    public static int info(Object... parts) {
        return log(Log.INFO, parts);
    }

    public static int warn(Object... parts) {
        return log(Log.WARN, parts);
    }

    public static int error(Object... parts) {
        return log(Log.ERROR, parts);
    }

    /**
     * Uses Android's ordering from VERBOSE up to ERROR. With minLevel INFO, a debug call is
     * dropped and returns 0, while warn is written and returns what Log.println returns.
     */
    private static int log(int level, Object... parts) {
        if (enabled && minLevel <= level) {
            final StringBuilder msg = new StringBuilder();
            for (Object part : parts) {
                // Parts are joined with no separators, so callers add their own spaces.
                msg.append(part.toString());
            }
            return Log.println(level, "evdenor", msg.toString());
        }
        return 0;
    }
}
