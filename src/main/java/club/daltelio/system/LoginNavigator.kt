/*
 * Opens the login screen and reports to callback whether the user ended up logged in. The given
 * link keeps its other parts but gets the path /login and the scheme fromfactory. Router turns it
 * into an intent, which is started for a result through ActivityResultLauncher.
 */
package club.daltelio.system

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.support.v4.app.FragmentActivity
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.result.ActivityResultInfo
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.view.BaseActivity
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

internal class LoginNavigator(private val data: String, private val context: Context, private val callback: (Boolean) -> Unit) : Runnable {
    override fun run() {
        var uri = Uri.parse(data)
        uri = uri.buildUpon().path("/login").scheme("fromfactory").build()
        var intent = Router.buildIntent(context, uri)
        val resultLauncher = ActivityResultLauncher.NO_RESULT
        // context must be a BaseActivity, or the cast throws. The request code 1900 travels with
        // the launch, and the result's contents are never read.
        ActivityResultLauncher((context as BaseActivity) as FragmentActivity).startForResult(intent, 1900).subscribe(object : Consumer<ActivityResultInfo> {
            @Throws(Exception::class)
            override fun accept(activityResultInfo: ActivityResultInfo) {
                // Only LoginSession decides the outcome, so closing the screen in any way while
                // logged in still reports true.
                if (LoginSession.isLoggedIn) {
                    callback(true)
                } else {
                    callback(false)
                }
            }
        }, object : Consumer<Throwable> {
            @Throws(Exception::class)
            override fun accept(throwable: Throwable) {
                // A stream error is logged to Crashlytics and counts as not logged in.
                Crashlytics.logException(throwable)
                callback(false)
            }
        })
        (context as Activity).overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
    }
}
