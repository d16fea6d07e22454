/*
 * Opens RNActivity on its "Act" page for any path beginning with /act_rn and returns false for
 * every other path. The full URL and a bundle of its query parameters, copied as strings, travel
 * inside initialProperties.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object ActHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isActUrl(path)) { return false }
        val jsProps = Bundle()
        val paramKeys = url.queryParameterNames
        val intent = Intent(context, RNActivity::class.java)
        val params = Bundle()
        // queryParameterNames lists each key once, and getQueryParameter returns only the first
        // value of a repeated key.
        for (key in paramKeys) {
            val value = url.getQueryParameter(key)
            params.putString(key, value)
        }
        jsProps.putString("url", url.toString())
        jsProps.putBundle("params", params)
        intent.putExtra("initialProperties", jsProps)
        intent.putExtra("initialPage", "Act")
        context.startActivity(intent)
        return true
    }

    private fun isActUrl(path: String?): Boolean {
        if (path == null) return false
        return path.startsWith("/act_rn")
    }
}
