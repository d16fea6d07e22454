/*
 * Receives the Firebase instance-ID result and, only when the task succeeded, passes its token to
 * CookieHelper as the system device token; failed tasks are ignored.
 */
package club.daltelio.ui.main

import club.daltelio.baselibrary.net.CookieHelper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

internal object FirebaseTokenCallback : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            return
        }
        val result = task.result
        CookieHelper.setSystemDeviceToken(result?.token)
    }
}
