/*
 * Opens RNActivity's "ProductList" page in search mode, with isCategory false. This applies to
 * fromfactory /search_result URLs and to http-scheme /product_list URLs that carry q. Query
 * parameters go into searchPageParams beside the full URL.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object SearchResultHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isSearchResultUrl(url, path)) {
            return false
        }

        val intent = Intent(context, RNActivity::class.java)

        val props = Bundle()

        val paramKeys = url.queryParameterNames
        val params = Bundle()
        for (key in paramKeys) {
            val value = url.getQueryParameter(key)
            params.putString(key, value)
        }

        val schema = url.scheme
        // Web links also get q copied under keyword, so q=shoes adds keyword=shoes. fromfactory
        // links pass their parameters through unchanged.
        if (schema != null && schema.startsWith("http")) {
            params.putString("keyword", url.getQueryParameter("q"))
        }

        props.putBoolean("isCategory", false)
        props.putString("url", url.toString())
        props.putBundle("searchPageParams", params)

        intent.putExtra("initialProperties", props)
        intent.putExtra("initialPage", "ProductList")
        context.startActivity(intent)
        return true
    }

    private fun isSearchResultUrl(uri: Uri, path: String?): Boolean {
        val schema = uri.scheme
        // && binds tighter than ||, so the q requirement applies only to the http branch. An empty
        // q, as in ?q=, is not null and still qualifies.
        return schema == "fromfactory" && path == "/search_result"
                || schema != null && schema.startsWith("http") && path == "/product_list"
                && uri.getQueryParameter("q") != null
    }
}
