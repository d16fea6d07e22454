/*
 * Opens RNActivity on its "MessageCenter" page, passing only the full URL as initial properties,
 * with no separate parameter bundle.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object MessageCenterHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isMessageCenterUrl(url, path)) { return false }
        val intent = Intent(context, RNActivity::class.java)
        val jsProps = Bundle()
        jsProps.putString("url", url.toString())
        intent.putExtra("initialProperties", jsProps)
        intent.putExtra("initialPage", "MessageCenter")
        context.startActivity(intent)
        return true
    }

    private fun isMessageCenterUrl(uri: Uri, path: String?): Boolean {
        // Both scheme and path must match, so an http link with this path returns false.
        return uri.scheme == "fromfactory" && path == "/message_center"
    }
}
