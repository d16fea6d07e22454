/*
 * Opens the system app-details settings screen for the package "club.daltelio", which is fixed in
 * code rather than taken from the context. The new-task flag allows a non-Activity context, and no
 * exception from startActivity is caught here.
 */
package club.daltelio.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class SettingsOpener {
    companion object {
        @JvmStatic
        fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", "club.daltelio", null)
            intent.data = uri
            context.startActivity(intent)
        }
    }
}
