package com.google.android.gms.internal.base;

import android.os.Handler;
import android.os.Looper;

/** A subclass of {@link Handler} with the standard constructors. */

public class try_ extends Handler {
    @SuppressWarnings("unused")
    private static volatile byte_ do__5;

    /**
     * These constructors only pass their arguments to Handler; the no-argument one uses the
     * current thread's Looper.
     */
    public try_() {
    }

    public try_(Looper looper) {
        super(looper);
    }

    public try_(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
