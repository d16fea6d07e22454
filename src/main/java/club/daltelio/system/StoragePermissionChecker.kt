/*
 * Requests write-external-storage permission with RxPermissions and passes the outcome to a
 * ResultCallback as a code. requestEach emits one Permission for the single name requested, and
 * PermissionCallback maps it to 0, 1 or 2.
 */
package club.daltelio.system

import android.annotation.SuppressLint
import android.app.Activity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

object StoragePermissionChecker {
    @SuppressLint("CheckResult")
    fun requestStoragePermission(activity: Activity, callback: ResultCallback?) {
        // The returned Disposable is not kept, which explains the CheckResult suppression.
        RxPermissions(activity)
                .requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(StoragePermissionChecker.PermissionCallback(callback), StoragePermissionChecker.IgnoreErrorConsumer)
    }

    private class PermissionCallback internal constructor(private val callback: ResultCallback?) : Consumer<Permission> {
        /**
         * Result codes: 0 when granted, 1 when granted is false and shouldShowRequestPermissionRationale is true, 2 otherwise.
         */
        override fun accept(permission: Permission) {
            if (permission.granted) {
                this.callback?.onResult(0)
            } else if (permission.shouldShowRequestPermissionRationale) {
                this.callback?.onResult(1)
            } else {
                this.callback?.onResult(2)
            }

        }
    }

    /**
     * Drops errors from the permission stream, so when an error occurs the callback is never
     * called.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
        }
    }
}
