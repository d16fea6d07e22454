/*
 * The constructor is private, so the one instance, created eagerly in the companion, is reached
 * only through getInstance. openChatFromUri enters the chat for the uid cookie, with a config
 * whose function item clicks go to a new FunctionItemClickHandler.
 */
package club.daltelio.udesk

import android.net.Uri
import club.daltelio.FFApplication
import club.daltelio.baselibrary.net.CookieHelper
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig

/**
 * Opens the Udesk customer chat for the current user; the chat's custom function item opens the
 * order/product picker ([FunctionItemClickHandler]).
 */
class UdeskChatManager private constructor() {

    fun openChatFromUri(uri: Uri) {
        val config = UdeskConfig.Builder()
                .setFunctionItemClickCallBack(FunctionItemClickHandler())
                .build()
        UdeskSDKManager.getInstance().entryChat(FFApplication.requireInstance(), config, CookieHelper.getUid())
    }

    companion object {
        private val instance = UdeskChatManager()

        @JvmStatic
        fun getInstance(): UdeskChatManager = instance
    }
}
