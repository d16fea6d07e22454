// Stand-in for the Udesk chat SDK, written from the project's callers.
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.udesk.activity.UdeskChatActivity;
import cn.udesk.config.UdeskConfig;

/**
 * Entry point of the chat: opens the chat screen for a customer.
 */
public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private UdeskConfig udeskConfig;
    private String sdkToken;

    private UdeskSDKManager() {
    }

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public UdeskConfig getUdeskConfig() {
        return udeskConfig;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    /**
     * Opens the chat screen for the customer {@code sdkToken} with {@code config}.
     */
    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        this.udeskConfig = config;
        this.sdkToken = sdkToken;
        Intent intent = new Intent(context, UdeskChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Messages from the service side that the customer {@code sdkToken} has not read yet. This
     * stand-in has no service side: only the user's own messages are ever shown, so none waits
     * unread.
     */
    public int getCurrentConnectUnReadMsgCount(Context context, String sdkToken) {
        return 0;
    }
}
