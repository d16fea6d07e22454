/*
 * Checks the Play store for a newer app version and, when one is allowed, starts the store's
 * update flow, reporting outcomes to EventTracker and to a caller callback. checkForUpdate
 * attaches an UpdateInfoListener and an UpdateFailureListener to one shared info task. If that
 * task succeeds with an allowed update, requestUpdate launches the flow through
 * ActivityResultLauncher, and InstallListener handles the result. showDialog picks the mode: true
 * means an immediate update, and false means a flexible one whose download finishes in the
 * background. The callback receives false on the failure, cancel and unavailable paths, and no
 * path here calls it with true.
 */
package club.daltelio.ui.update

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.os.Build
import club.daltelio.FFApplication
import club.daltelio.baselibrary.result.ActivityResultInfo
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.view.BaseActivity
import com.blankj.utilcode.util.LogUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener
import io.reactivex.functions.Consumer

object AppUpdateHelper {
    /**
     * The manager is created once, when the object is first used, from the application context
     * rather than from any activity.
     */
    private val appUpdateManager = AppUpdateManagerFactory.create(FFApplication.helper.getContext())
    /**
     * The info is requested once at initialization. Every checkForUpdate call adds listeners to
     * this same task instead of fetching fresh info.
     */
    private val appUpdateInfoTask = appUpdateManager.appUpdateInfo

    fun checkForUpdate(
        showDialog: Boolean,
        activity: BaseActivity,
        callback: (success: Boolean) -> Unit
    ) {
        // Below API 21 the check is skipped and the callback receives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            run { return@run callback?.invoke(false) }
            return
        }
        // Immediate mode is used when showDialog is true and flexible mode otherwise. The same
        // type is later checked against what the update allows and passed to the flow.
        appUpdateInfoTask.addOnSuccessListener(
            UpdateInfoListener(
                if (showDialog) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                showDialog,
                activity,
                callback
            )
        )
        appUpdateInfoTask.addOnFailureListener(
            UpdateFailureListener(
                showDialog, callback
            )
        )
    }

    @SuppressLint("CheckResult")
    private fun requestUpdate(
        showDialog: Boolean,
        info: AppUpdateInfo,
        activity: BaseActivity,
        updateType: Int,
        block: (success: Boolean) -> Unit
    ) {
        try {
            // The update flow's PendingIntent is read through a non-public method of the runtime AppUpdateInfo class
            info.javaClass.getDeclaredMethod("a", Int::class.java).apply {
                isAccessible = true
            }.let {
                // The PendingIntent's sender is launched for a result, so the store's answer comes
                // back to InstallListener.
                val intentSender =
                    (it.invoke(info, updateType) as PendingIntent).intentSender
                EventTracker.trackAppUpdateState("show_play_dialog",showDialog)


                // Errors from the result stream go to ErrorIgnoreListener and are dropped, so
                // block is not called on that path.
                ActivityResultLauncher(activity)
                    .startIntentSender(intentSender)
                    .subscribe(
                        InstallListener(showDialog, block),
                        ErrorIgnoreListener
                    )


            }
        } catch (e: Exception) {
            // Any failure in the reflective lookup, the invoke, the cast or the launch is logged
            // and reported to the caller as false.
            XlogManager.instance.logInfo("play_request", e.message)
            LogUtils.e(e)
            block.invoke(false)
        }
    }

    private class InstallListener(
        private val showDialog: Boolean,
        private val callback: (success: Boolean) -> Unit
    ) : Consumer<ActivityResultInfo> {
        override fun accept(result: ActivityResultInfo) {

            // RESULT_OK means the user accepted the flow. The callback is not invoked on this
            // branch.
            if (result.resultCode == Activity.RESULT_OK) {

                // In immediate mode the store handles the install itself, so only flexible mode
                // watches download state.
                if (!showDialog) {
                    // Each accepted flexible flow registers a new listener on the shared manager.
                    // Every install state change is tracked, and once the status reaches
                    // DOWNLOADED, completeUpdate is called to install the update.
                    appUpdateManager.registerListener(InstallStateUpdatedListener { state ->
                        if (state.installStatus() == InstallStatus.DOWNLOADED) {
                            appUpdateManager.completeUpdate()
                            EventTracker.trackAppUpdateState("play_install",showDialog,state.installStatus())
                        } else {
                            EventTracker.trackAppUpdateState("play_install",showDialog,state.installStatus())
                        }
                    })
                }

            } else {
                EventTracker.trackAppUpdateState("cancel_play",showDialog)
                // Only immediate mode reports a cancel to the caller. A cancelled flexible flow
                // just records the event.
                if (showDialog) {
                    callback(false)
                }
            }
        }
    }

    private class UpdateInfoListener(
        private val updateType: Int,
        private val showDialog: Boolean,
        private val activity: BaseActivity,
        private val callback: (success: Boolean) -> Unit
    ) : OnSuccessListener<AppUpdateInfo> {
        override fun onSuccess(info: AppUpdateInfo) {
            handleUpdateInfo(info)
        }

        private fun handleUpdateInfo(info: AppUpdateInfo) {
            // Checks that the platform will allow the specified type of update.
            val canStart = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(updateType)


            if (canStart) {
                requestUpdate(showDialog, info, activity, updateType, callback)
            } else {
                EventTracker.trackAppUpdateState("play_unavailable",showDialog)
                // canStart is always false on this branch, so the caller learns that no update can
                // start.
                callback.invoke(canStart)
            }
        }
    }

    /**
     * Swallows errors from the activity result stream without logging them or calling back.
     */
    private object ErrorIgnoreListener : Consumer<Throwable> {
        override fun accept(e: Throwable) {
        }
    }

    private class UpdateFailureListener(
        private val showDialog: Boolean,
        private val callback: (success: Boolean) -> Unit
    ) : OnFailureListener {
        /**
         * Fetching the update info failed, so the caller gets false in both modes.
         */
        override fun onFailure(e: Exception) {
            EventTracker.trackAppUpdateState("play_error",showDialog)
            callback.invoke(false)
        }
    }
}
