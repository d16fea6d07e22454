/*
 * Thin wrapper over the PackageManager and related system services of one stored context. It
 * serves package lookups, permission checks, checks that a uid owns a package, and instant-app
 * detection for the calling process. Most methods forward straight to the platform call and let
 * its exceptions pass through.
 */
package com.google.android.gms.common.if_;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

public class if__2 {
    private final Context do__5;

    public if__2(Context context) {
        this.do__5 = context;
    }

    public ApplicationInfo do__5(String str, int i) throws PackageManager.NameNotFoundException {
        return this.do__5.getPackageManager().getApplicationInfo(str, i);
    }

    public PackageInfo if__4(String str, int i) throws PackageManager.NameNotFoundException {
        return this.do__5.getPackageManager().getPackageInfo(str, i);
    }

    public final PackageInfo do__6(String str, int i, int i2) throws PackageManager.NameNotFoundException {
        // Both int arguments are ignored, and the flags passed to getPackageInfo are always 64.
        return this.do__5.getPackageManager().getPackageInfo(str, 64);
    }

    public final String[] do__7(int i) {
        return this.do__5.getPackageManager().getPackagesForUid(i);
    }

    @TargetApi(19)
    public final boolean do__8(int i, String str) {
        boolean result = true;
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                ((AppOpsManager) this.do__5.getSystemService("appops")).checkPackage(i, str);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }
        String[] packagesForUid = this.do__5.getPackageManager().getPackagesForUid(i);
        if (str == null || packagesForUid == null) {
            return false;
        }
        for (String packageName : packagesForUid) {
            if (str.equals(packageName)) {
                return result;
            }
        }
        result = false;
        return result;
    }

    public int do__9(String str) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling process,
        // or for this process when no binder call is in progress.
        return this.do__5.checkCallingOrSelfPermission(str);
    }

    public int do__10(String str, String str2) {
        return this.do__5.getPackageManager().checkPermission(str, str2);
    }

    public CharSequence if__5(String str) throws PackageManager.NameNotFoundException {
        return this.do__5.getPackageManager().getApplicationLabel(this.do__5.getPackageManager().getApplicationInfo(str, 0));
    }

    public boolean do__11() {
        // A call from this app's own uid reuses the cached check for its own context. Otherwise,
        // on O and later, the caller's package name is looked up. An unknown uid or an older
        // platform gives false.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return do__2.do__5(this.do__5);
        }
        if (PlatformVersion.isAtLeastO()) {
            String nameForUid = this.do__5.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.do__5.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
