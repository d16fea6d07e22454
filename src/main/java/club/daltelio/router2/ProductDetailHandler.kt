/*
 * Opens RNActivity on its "ProductDetail" page for paths of the form /product/ followed by digits.
 * It passes those digits as id, plus the full URL and its query parameters.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object ProductDetailHandler: UriHandler {
    /**
     * The pattern is anchored at both ends. /product/123 matches with group 1 = "123", while
     * /product/123/reviews and /product/abc do not.
     */
    private val PRODUCT_PATTERN = "^/product/(\\d+)$".toRegex()

    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (path == null || !path.startsWith("/product/") || !PRODUCT_PATTERN.containsMatchIn(path)) {
            return false
        }

        val intent = Intent(context, RNActivity::class.java)
        // find cannot return null here, because containsMatchIn already matched the same path.
        val matchResult = PRODUCT_PATTERN.find(path)!!
        val id = matchResult.groups[1]?.value
        val jsProps = Bundle()
        val paramKeys = url.queryParameterNames
        val params = Bundle()
        for (key in paramKeys) {
            val value = url.getQueryParameter(key)
            params.putString(key, value)
        }

        jsProps.putString("id", id)
        jsProps.putString("url", url.toString())
        jsProps.putBundle("params", params)
        intent.putExtra("initialProperties", jsProps)
        intent.putExtra("initialPage", "ProductDetail")
        context.startActivity(intent)
        return true
    }
}
