/*
 * Opens RNActivity on its "Search" page for the exact path /search under any scheme. Each query
 * parameter is copied as a flat string into initialProperties, with no url entry.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object SearchHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (path != "/search") { return false }
        val intent = Intent(context, RNActivity::class.java)
        intent.putExtra("initialPage", "Search")
        val props = Bundle()
        val paramKeys = url.queryParameterNames
        // A repeated key keeps only its first value.
        paramKeys.forEach{
            props.putString(it, url.getQueryParameter(it))
        }
        intent.putExtra("initialProperties", props)
        context.startActivity(intent)
        return true
    }
}
