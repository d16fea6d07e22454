/*
 * Reads package data through the PackageManager returned by Wrappers.packageManager: the version
 * number stored in a package's application metadata, and whether a package carries the system
 * flag. An unknown package becomes -1 or false instead of a thrown NameNotFoundException.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.wrappers.Wrappers;

public class PackageUtils {
    public static int getMetaDataVersion(Context context, String packageName) {
        // -1 is returned for an unknown package, a missing applicationInfo, a missing metadata
        // bundle, or a bundle without the key.
        int i = -1;
        PackageInfo packageInfo = getPackageInfoSafe(context, packageName);
        if (!(packageInfo == null || packageInfo.applicationInfo == null)) {
            Bundle bundle = packageInfo.applicationInfo.metaData;
            if (bundle == null) {
                return -1;
            }
            i = bundle.getInt("com.google.android.gms.version", -1);
        }
        return i;
    }

    @Nullable
    private static PackageInfo getPackageInfoSafe(Context context, String packageName) {
        try {
            // 128 is PackageManager.GET_META_DATA, which getMetaDataVersion needs; without it
            // applicationInfo.metaData is not filled in.
            return Wrappers.packageManager(context).getPackageInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns false without any check.
     */
    public static boolean isInternalOnly() {
        return false;
    }

    /**
     * Returns true only when the application's flags have the system bit (1) set. An unknown
     * package gives false.
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        boolean z = false;
        "com.google.android.gms".equals(packageName);
        try {
            // Flag 0 requests no extra data, because only the flags field is read.
            int i = Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags;
            if ((i & 1) != 0) {
                z = true;
            }
            return z;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
