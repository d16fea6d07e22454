/*
 * Maps a storage permission result code onto a PermissionCallback and, when the user has blocked
 * further prompts, offers to open the app's settings.
 */
package club.daltelio.ui.web.bridge

import android.app.Activity
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.system.ConfirmDialog
import club.daltelio.system.ResultCallback
import club.daltelio.system.SettingsOpener

class PermissionResultListener(
    private val callback: PermissionHandler.PermissionCallback?,
    private val activity: Activity
) : ResultCallback {

    override fun onResult(result: Int) {
        // Codes: 0 granted, 1 denied, 2 never ask again; any other code is ignored and nothing is
        // called.
        when (result) {
            0 -> callback?.onGranted()
            1 -> callback?.onDenied()
            2 -> {
                callback?.onNeverAskAgain()
                // The callback is told first, and the dialog appears even when no callback was
                // given.
                ConfirmDialog.showConfirmDialog(
                    activity,
                    FFApplication.helper.instance.resources.getString(R.string.no_permission_to_setting),
                    FFApplication.helper.instance.resources.getString(R.string.setting),
                    FFApplication.helper.instance.resources.getString(R.string.cancel),
                    object : ConfirmDialog.Callback2 {
                        override fun onConfirm() {
                            SettingsOpener.openAppSettings(activity)
                        }

                        // Cancel takes no further action.
                        override fun onCancel() {

                        }

                    }
                )
            }
        }
    }
}
