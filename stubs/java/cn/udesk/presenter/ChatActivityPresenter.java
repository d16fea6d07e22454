// Stand-in for the Udesk chat SDK, written from the project's callers.
package cn.udesk.presenter;

import udesk.core.model.Product;

/**
 * Sends the user's messages of one chat screen; each sent message is shown on that screen.
 */
public class ChatActivityPresenter {
    private final IChatActivityView mChatView;

    public ChatActivityPresenter(IChatActivityView chatView) {
        this.mChatView = chatView;
    }

    public IChatActivityView getChatView() {
        return mChatView;
    }

    public void sendTxtMessage(String msg) {
        if (msg == null || msg.trim().isEmpty()) {
            return;
        }
        mChatView.addMessage(msg);
    }

    public void sendProductMessage(Product product) {
        if (product == null) {
            return;
        }
        mChatView.addMessage(product);
    }
}
