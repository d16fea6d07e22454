// Stand-in for the Udesk chat SDK, written from the project's callers.
package cn.udesk.callback;

import android.content.Context;

import cn.udesk.presenter.ChatActivityPresenter;

/**
 * Called when the user taps a custom function item in the chat; {@code type} is the item's id.
 */
public interface IFunctionItemClickCallBack {
    void callBack(Context context, ChatActivityPresenter mPresenter, int type, String customFormJo);
}
