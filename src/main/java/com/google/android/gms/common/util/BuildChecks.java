/*
 * Answers API-level questions about the running device. Each numeric check compares
 * Build.VERSION.SDK_INT with a fixed level using >=, so a device exactly at that level passes; for
 * example, a device at 24 passes isAtLeastN but fails isAtLeastO. The four oldest checks return
 * true without reading the device at all.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class BuildChecks {
    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAtLeastKitKatWatch() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    // Always true on every supported API level.
    public static boolean isAtLeastHoneycomb() {
        return true;
    }

    /**
     * Like the Honeycomb check above, this returns true without reading SDK_INT.
     */
    public static boolean isAtLeastHoneycombMr1() {
        return true;
    }

    public static boolean isAtLeastIceCreamSandwich() {
        return true;
    }

    public static boolean isAtLeastJellyBean() {
        return true;
    }
}
