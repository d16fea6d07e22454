package io.app.support;

/**
 * Logger abstraction
 */
public interface ErrorLogger {

    /**
     * Tests whether a message at the specified log level would be logged.
     *
     * @param tag the tag to be used
     * @param level one of {@link android.util.Log#VERBOSE}, {@link android.util.Log#DEBUG},
     *              {@link android.util.Log#INFO}, {@link android.util.Log#WARN} or
     *              {@link android.util.Log#ERROR}
     */
    boolean isLoggable(final String tag, final int level);

    /**
     * cause may be null, in which case only the message is logged.
     */
    void debug(final String tag, final String msg, final Throwable cause);

    void info(final String tag, final String msg);

    void verbose(final String tag, final String msg);

    void warn(final String tag, final String msg, final Throwable cause);

    void warn(final String tag, final String msg);

    void error(final String tag, final String msg, final Throwable cause);

    void error(final String tag, final String msg);

    void debug(final String tag, final String msg);

    /**
     * When toUser is true the implementation in this codebase logs regardless of level.
     */
    void log(final int level, final String tag, final String msg, final boolean toUser);

    /**
     * Same as the four-argument form with toUser false, so the level filter applies.
     */
    void log(final int level, final String tag, final String msg);
}
