/*
 * Decides whether the storage permission flow still has to run before videos can be read. It
 * returns true while a system request or a settings dialog is pending, and false when write access
 * is granted or the device is below Android 6.0. A private preference flag records that the system
 * prompt was shown once, because shouldShowRequestPermissionRationale is false both before the
 * first request and after the user chose not to be asked again. Only that second case opens
 * ConfirmDialog, which either opens the app's settings or finishes the activity.
 */
package club.daltelio.ui.video.loader

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import club.daltelio.R
import club.daltelio.system.ConfirmDialog
import club.daltelio.system.SettingsOpener

class StoragePermissionChecker(val context: Activity, private val requestCode: Int) : PermissionChecker2 {

    override fun requestStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val writeStoragePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

            if (writeStoragePermission) {
                // 权限已经通过了
                return false
            } else if (wasRequestedBefore() && !context.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 用户禁用了这个权限并勾选了不再提醒
                ConfirmDialog.showConfirmDialog(context,
                        context.getString(R.string.permission_guide),
                        context.getString(R.string.permission_guide_positive),
                        context.getString(R.string.permission_guide_negative),
                        object : ConfirmDialog.Callback2 {
                            override fun onConfirm() {
                                SettingsOpener.openAppSettings(context)
                            }

                            // Declining the settings prompt closes the whole activity.
                            override fun onCancel() {
                                // 拒绝跳转到权限的话就直接关闭页面
                                context.finish()
                            }
                        })
                // True tells the caller to wait, since from here only the user can grant access on
                // the settings screen.
                return true
            } else {
                // 将没有通过的权限放到请求列表中，然后去请求
                val deniedPermissions = getDeniedPermissions()
                if (deniedPermissions.isNotEmpty()) {
                    val permissionList = deniedPermissions.toTypedArray()
                    // Marked before the request, so a later denial with the rationale suppressed
                    // is recognised on the next call.
                    markRequested()
                    // The answer arrives in the activity's onRequestPermissionsResult with this
                    // requestCode. This method returns before the user responds.
                    context.requestPermissions(permissionList, requestCode)
                    return true
                }
            }
        }
        return false
    }

    private fun wasRequestedBefore(): Boolean {
        return context.getSharedPreferences("storage_permission_checker", Context.MODE_PRIVATE)
                .getBoolean("write_storage_requested", false)
    }

    private fun markRequested() {
        context.getSharedPreferences("storage_permission_checker", Context.MODE_PRIVATE)
                .edit().putBoolean("write_storage_requested", true).apply()
    }

    /**
     * Yields either WRITE_EXTERNAL_STORAGE or nothing. The TargetApi annotation holds because its
     * only caller runs inside the API 23 check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getDeniedPermissions(): ArrayList<String> {
        val result = ArrayList<String>()
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        return result
    }
}
