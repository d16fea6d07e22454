/*
 * Declares three time readings so that callers can take the implementation as a parameter.
 */
package com.google.android.gms.common.util;

public interface Clock {
    long currentTimeMillis();

    long elapsedRealtime();

    long nanoTime();
}
