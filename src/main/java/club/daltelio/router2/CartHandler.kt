/*
 * Opens RNActivity on its "Cart" page when the path is exactly /cart, whatever the scheme or host,
 * and returns false otherwise. Query parameters become string entries of a nested params bundle
 * beside the full URL.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object CartHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isCartUrl(url, path)) { return false }
        val jsProps = Bundle()
        val paramKeys = url.queryParameterNames
        val intent = Intent(context, RNActivity::class.java)
        val params = Bundle()
        for (key in paramKeys) {
            val value = url.getQueryParameter(key)
            params.putString(key, value)
        }
        jsProps.putString("url", url.toString())
        jsProps.putBundle("params", params)
        intent.putExtra("initialProperties", jsProps)
        intent.putExtra("initialPage", "Cart")
        context.startActivity(intent)
        return true
    }

    private fun isCartUrl(uri: Uri, path: String?): Boolean {
        // This is an exact match, so a trailing slash such as /cart/ does not qualify.
        return path == "/cart"
    }
}
