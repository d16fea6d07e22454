/*
 * Reports whether the calling thread is the main thread by comparing the two Loopers.
 */
package com.google.android.gms.common.util;

import android.os.Looper;

public final class ThreadUtils {
    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
