// Stand-in for the Udesk chat SDK, written from the project's callers.
package cn.udesk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;
import cn.udesk.presenter.ChatActivityPresenter;
import cn.udesk.presenter.IChatActivityView;
import udesk.core.model.Product;

/**
 * The chat screen: lists the messages the user sent; a custom function item tap goes to the
 * config's {@link cn.udesk.callback.IFunctionItemClickCallBack}.
 */
public class UdeskChatActivity extends FragmentActivity implements IChatActivityView {
    private ChatActivityPresenter mPresenter;
    private LinearLayout messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        setContentView(messageList);
        mPresenter = new ChatActivityPresenter(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void addMessage(Object message) {
        TextView item = new TextView(this);
        item.setText(message instanceof Product ? ((Product) message).getName() : String.valueOf(message));
        messageList.addView(item);
    }

    /** A tap on the custom function item {@code type}. */
    public void onFunctionItemClick(int type) {
        UdeskConfig config = UdeskSDKManager.getInstance().getUdeskConfig();
        if (config != null && config.functionItemClickCallBack != null) {
            config.functionItemClickCallBack.callBack(this, mPresenter, type, null);
        }
    }
}
