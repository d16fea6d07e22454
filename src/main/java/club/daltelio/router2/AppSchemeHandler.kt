package club.daltelio.router2

import android.content.Context
import android.net.Uri
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.system.MarketLauncher

/**
 * Takes "intent" URLs that mention club.daltelio and sends the user to the market.
 */
object AppSchemeHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        val text = url.toString()
        // Both checks are plain string tests on the whole URL, not on the parsed scheme.
        if (text.startsWith("intent") && text.contains("club.daltelio")) {
            MarketLauncher.openMarket(context)
            return true
        }
        return false
    }
}
