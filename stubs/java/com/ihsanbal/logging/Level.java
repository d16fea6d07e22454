// Stand-in for the ihsanbal LoggingInterceptor (com.ihsanbal.logging), written from the project's callers.
package com.ihsanbal.logging;

/** How much of each exchange is logged. */
public enum Level {
    /** Nothing. */
    NONE,
    /** Method, URL, status and time. */
    BASIC,
    /** BASIC plus the headers. */
    HEADERS,
    /** HEADERS plus the bodies. */
    BODY
}
