/*
 * Rewrites /auth2/login URLs to scheme fromfactory and path /login, keeping host and query. It
 * then starts Router's intent for that URL for a result with request code 1900, using a slide-up
 * transition.
 */
package club.daltelio.router2

import android.app.Activity
import android.content.Context
import android.net.Uri
import club.daltelio.R
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.route.UriHandler

object LoginHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (path == "/auth2/login") {
            val loginUrl = url.buildUpon()
                    .path("/login")
                    .scheme("fromfactory")
                    .build()
            val intent = Router.buildIntent(context, loginUrl)
            (context as Activity).startActivityForResult(intent, 1900)
            context.overridePendingTransition(R.anim.base_slide_to_top,  R.anim.base_slide_no_change)
            return true
        }
        return false
    }
}
