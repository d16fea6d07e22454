/*
 * Hands /udesk_chat URLs of any scheme to UdeskChatManager's shared instance to open a chat from
 * the URL, and returns false for other paths.
 */
package club.daltelio.router2

import android.content.Context
import android.net.Uri
import club.daltelio.baselibrary.route.UriHandler
import club.daltelio.udesk.UdeskChatManager

object UdeskHandler: UriHandler {
    override fun handle(context: Context, url: Uri, path: String?): Boolean {
        if (path == "/udesk_chat") {
            UdeskChatManager.getInstance().openChatFromUri(url)
            return true
        }
        return  false
    }
}
