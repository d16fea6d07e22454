/*
 * Implements Clock as one shared instance that forwards each call to System.currentTimeMillis,
 * SystemClock.elapsedRealtime or System.nanoTime. The private constructor leaves getInstance as
 * the only way to obtain it.
 */
package com.google.android.gms.common.util;

import android.os.SystemClock;

public class DefaultClock implements Clock {
    private static final DefaultClock instance = new DefaultClock();

    private DefaultClock() {
    }

    public static Clock getInstance() {
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
