/*
 * Posts a LoginNavigator to TaskRunner, so the login screen opens from that runner after this call
 * returns. data defaults to DeepLinks.loginUrl().
 */
package club.daltelio.system

import android.annotation.SuppressLint
import android.content.Context
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.utils.TaskRunner

object LoginRouter {
    @SuppressLint("CheckResult")
    fun openLoginPage(context: Context, data: String = DeepLinks.loginUrl(), callback: (Boolean)->Unit) {
        TaskRunner.post(LoginNavigator(data, context, callback))
    }
}
