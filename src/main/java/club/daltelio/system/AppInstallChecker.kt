/*
 * Reports whether a package is installed by asking the PackageManager for its info. An empty name
 * gives false without any lookup. Any throwable from the lookup, such as the not-found exception
 * for a missing package, is printed and also gives false.
 */
package club.daltelio.system

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils

class AppInstallChecker {
    companion object {
        fun isPackageInstalled(context: Context, pkgName: String): Boolean {
            if (TextUtils.isEmpty(pkgName)) {
                return false
            }
            var packageInfo: PackageInfo?
            try {
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: Throwable) {
                packageInfo = null
                e.printStackTrace()
            }

            return packageInfo != null
        }
    }
}
