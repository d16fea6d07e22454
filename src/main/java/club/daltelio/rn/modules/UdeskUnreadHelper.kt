/*
 * Asks the Udesk SDK for the unread count of the current connection, passing the application
 * context and the uid cookie, and wraps the number in a bridge map.
 */
package club.daltelio.rn.modules

import club.daltelio.FFApplication
import club.daltelio.baselibrary.net.CookieHelper
import cn.udesk.UdeskSDKManager
import com.facebook.react.bridge.Arguments

/**
 * Reads the number of unread customer-service chat messages for the React Native and web callers.
 */
object UdeskUnreadHelper {

    /**
     * The chat customer is identified by the uid cookie, as when UdeskChatManager opens the chat.
     * Success carries a map with "unreadCount".
     */
    fun getUnreadCount(callback: PromiseCallback) {
        try {
            val count = UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount(FFApplication.instance, CookieHelper.getUid())
            val result = Arguments.createMap()
            result.putInt("unreadCount", count)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // Any exception inside the try, from the SDK or the map, reports code "1" with its
            // message or empty text.
            callback.onError("1", e.message ?: "")
        }
    }
}
