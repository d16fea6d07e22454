/*
 * Opens RNActivity's "ProductList" page as a category listing for two URL forms: fromfactory
 * /category, or /product_list under a scheme starting with http with a categoryId other than "0".
 * Query parameters go into categoryPageParams, and for web links categoryId is also copied under
 * id.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.reactnative.RNActivity

object CategoryHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isCategoryUrl(url, path)) {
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
        // Only web links get the id copy. For example, categoryId=12 on an http link adds id=12
        // beside categoryId=12.
        if (schema != null && schema.startsWith("http")) {
            params.putString("id", url.getQueryParameter("categoryId"))
        }
        props.putBoolean("isCategory", true)
        props.putString("url", url.toString())
        props.putBundle("categoryPageParams", params)
        intent.putExtra("initialProperties", props)
        intent.putExtra("initialPage", "ProductList")
        context.startActivity(intent)
        return true
    }

    private fun isCategoryUrl(uri: Uri, path: String?): Boolean {
        val schema = uri.scheme
        // && binds tighter than ||, so the categoryId checks apply only to the http branch. A
        // fromfactory /category URL needs no categoryId.
        return schema == "fromfactory" && path == "/category" || schema != null && schema.startsWith("http") && path == "/product_list"
                && uri.getQueryParameter("categoryId") != null && uri.getQueryParameter("categoryId") != "0"
    }
}
