/*
 * Runs app integrity checks and reports each failure as a security event. The checks cover root, a
 * process memory-map line containing "xpose", a failed native signature check or a changed package
 * name, and a data path that the native verifyVa flags. runSecurityChecks calls both native checks
 * twice, first without and then with reporting. Finally it exits the process if the package name
 * differs.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.statistic.user.EventTracker;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.FileReader;

public class IllegalVerify {

    static {
        try {
            // If loading fails, the error is only logged, and later calls to the native methods
            // throw UnsatisfiedLinkError.
            System.loadLibrary("encrypt");
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }

    private static boolean isPackageTampered(Context context) {
        String curPackageName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            curPackageName = pi.packageName;
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("IllegalVerify", e.getMessage());
        }
        // If the lookup failed, curPackageName stays empty and the package counts as tampered.
        return !TextUtils.equals("club.daltelio", curPackageName);
    }


    private static synchronized void exitIfTampered(Context context) {
        if (isPackageTampered(context)) {
            System.exit(0);
        }
    }

    private static boolean isXposedLoaded() {
        try {
            int curProcessID = android.os.Process.myPid();
            // Each line of the process's own memory map names a mapped region. A "xpose" substring
            // anywhere on a line counts as a match.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + curProcessID + "/maps"));

            String line;
            while (!((line = reader.readLine()) == null)) {
                if (line.contains("xpose")) {
                    return true;
                }
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("IllegalVerify", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public static void runSecurityChecks(Context context) {
        if (DeviceInfoUtils.isRooted()) {
            EventTracker.trackAppSecurity("app_root");
        }
        if (isXposedLoaded()) {
            EventTracker.trackAppSecurity("app_xpose");
        }
        // Repackaging is reported if the native signature check returns false or the package name
        // differs.
        if (!nativeGetSig(context, false) || isPackageTampered(context)) {
            EventTracker.trackAppSecurity("app_repack");
        }
        if (verifyVa(context.getFilesDir().getParent(), false)) {
            EventTracker.trackAppSecurity("app_dual_open");
        }
        // These passes use report=true, and their return values are ignored here.
        nativeGetSig(context, true);
        verifyVa(context.getFilesDir().getParent(), true);
        // The exit depends only on the package name, not on the root, xpose or native results.
        exitIfTampered(context);
    }


    public static native boolean nativeGetSig(Context context, boolean report);

    public static native boolean verifyVa(String dataPath, boolean report);

}
