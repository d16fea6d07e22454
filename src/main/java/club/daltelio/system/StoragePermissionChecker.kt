package club.daltelio.system

import android.annotation.SuppressLint
import android.app.Activity
import com.try_.do_.do__2
import com.try_.do_.if__2
import io.if_.int_.byte_

object StoragePermissionChecker {
    @SuppressLint("CheckResult")
    fun requestStoragePermission(activity: Activity, callback: ResultCallback?) {
        // The permission result is delivered asynchronously; any error from the request is
        // swallowed by IgnoreErrorConsumer, so the callback is then never invoked.
        if__2(activity)
                .int__3("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(StoragePermissionChecker.PermissionCallback(callback), StoragePermissionChecker.IgnoreErrorConsumer)
    }

    private class PermissionCallback internal constructor(private val callback: ResultCallback?) : byte_<do__2> {
        /**
         * Result codes: 0 when granted, 1 when if__4 is false and for__3 is true, 2 otherwise.
         */
        override fun do__6(permission: do__2) {
            if (permission.if__4) {
                this.callback?.onResult(0)
            } else if (permission.for__3) {
                this.callback?.onResult(1)
            } else {
                this.callback?.onResult(2)
            }

        }
    }

    /**
     * Consumes request errors without reporting them.
     */
    private object IgnoreErrorConsumer : byte_<Throwable> {
        override fun do__6(e: Throwable) {
        }
    }
}
