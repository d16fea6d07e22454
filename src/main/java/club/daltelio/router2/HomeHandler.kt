/*
 * Sends /product_list URLs that carry no search query and no real category to MainActivity with
 * the home tab selected. The URL and its query parameters go in initialProperties, and initialPage
 * is set to "Home".
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.main.MainTab

object HomeHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isHomeUrl(url, path)) {
            return false
        }

        val props = Bundle()

        val paramKeys = url.queryParameterNames
        val intent = Intent(context, MainActivity::class.java)
        val params = Bundle()
        for (key in paramKeys) {
            val value = url.getQueryParameter(key)
            params.putString(key, value)
        }

        props.putString("url", url.toString())
        props.putBundle("params", params)
        intent.putExtra("initialProperties", props)
        intent.putExtra("initialPage", "Home")
        intent.putExtra("select_tab", MainTab.Home.tabName)
        context.startActivity(intent)
        return true
    }

    private fun isHomeUrl(uri: Uri, path: String?): Boolean {
        // Any scheme counts here. q must be absent, and categoryId must be absent or "0", so
        // ?categoryId=0 lands on home. For http links, this splits /product_list with
        // CategoryHandler and SearchResultHandler.
        return path == "/product_list" && uri.getQueryParameter("q") ==null
                && (uri.getQueryParameter("categoryId") == null
                || uri.getQueryParameter("categoryId") == "0")
    }
}
