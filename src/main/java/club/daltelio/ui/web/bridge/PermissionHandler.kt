/*
 * Base for bridge handlers that need storage permission before they act.
 */
package club.daltelio.ui.web.bridge

import android.app.Activity
import club.daltelio.system.StoragePermissionChecker

abstract class PermissionHandler<T> : JsHandler<T> {

    interface PermissionCallback {
        fun onGranted()

        fun onNeverAskAgain()

        fun onDenied()
    }

    /**
     * Asks for storage permission and routes the outcome to callback through
     * PermissionResultListener, which may also offer the settings screen.
     */
    fun requestPermission(activity: Activity, callback: PermissionCallback?) {
        StoragePermissionChecker.requestStoragePermission(
            activity,
            PermissionResultListener(callback, activity)
        )
    }
}
