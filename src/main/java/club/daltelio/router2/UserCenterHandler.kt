/*
 * Opens MainActivity with the account tab selected for the exact path /account under any scheme.
 * It passes the URL, its query parameters, an initialPage of "UserCenter" and from=tab as extras.
 */
package club.daltelio.router2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.main.MainTab

object UserCenterHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (!isAccountUrl(url, path)) { return false }
        val jsProps = Bundle()
        val paramKeys = url.queryParameterNames
        val intent = Intent(context, MainActivity::class.java)
        val params = Bundle()
        for (key in paramKeys) {
            val value = url.getQueryParameter(key)
            params.putString(key, value)
        }
        jsProps.putString("url", url.toString())
        jsProps.putBundle("params", params)
        // from is fixed to "tab" for every URL this handler takes, whatever the query says. A from
        // query parameter lands only in params.
        jsProps.putString("from", "tab")
        intent.putExtra("initialProperties", jsProps)
        intent.putExtra("initialPage", "UserCenter")
        intent.putExtra("select_tab", MainTab.Account.tabName)
        context.startActivity(intent)
        return true
    }

    private fun isAccountUrl(uri: Uri, path: String?): Boolean {
        return path == "/account"
    }
}
