/*
 * Hands tel, sms, smsto, mms and mmsto links unchanged to the system in an ACTION_VIEW intent, and
 * returns false for other URLs.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import club.daltelio.baselibrary.route.UriHandler

object PhoneHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        val uri = url.toString()
        // Prefix tests are case-sensitive, so "TEL:" is not matched.
        if (uri.startsWith("tel:") ||
            uri.startsWith("sms:") ||
            uri.startsWith("smsto:") ||
            uri.startsWith("mms:") ||
            uri.startsWith("mmsto:")) {
            context.startActivity(Intent(Intent.ACTION_VIEW, url))
            return true
        }
        return false
    }
}
