/*
 * Handles taps on custom function items in the Udesk chat. For type 111 it makes sure the user is
 * logged in, then shows a bottom dialog whose listener sends the chosen product into the chat.
 */
package club.daltelio.udesk

import android.content.Context
import android.support.v4.app.FragmentActivity
import cn.udesk.callback.IFunctionItemClickCallBack
import cn.udesk.presenter.ChatActivityPresenter
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.system.LoginRouter
import kotlin.jvm.internal.Ref

class FunctionItemClickHandler : IFunctionItemClickCallBack {

    /**
     * Shows the dialog only when the chat view is a FragmentActivity; in any other case it does
     * nothing.
     */
    private fun displayDialog(presenter: ChatActivityPresenter) {
        val view = presenter.chatView
        if (view is FragmentActivity) {
            // the listener dismisses the dialog through this reference
            val dialogRef = Ref.ObjectRef<UdeskDialogFragment?>()
            val udeskDialog = UdeskDialogFragment(ProductMessageListener(presenter, dialogRef))
            // Set after construction because the listener must exist before the dialog it will
            // dismiss.
            dialogRef.element = udeskDialog
            udeskDialog.show(view.supportFragmentManager, "")
        }
    }

    /**
     * 自定义Item类型的点击事件回调
     *
     * @param context      上下文
     * @param mPresenter   MVPpresenter
     * @param type         Item类型标记
     */
    override fun  callBack(context: Context, mPresenter: ChatActivityPresenter, type: Int, customFormJo: String?) {
        // All other item types are ignored.
        if (type == 111) {
            if (!LoginSession.isLoggedIn) {
                // The dialog opens only if login succeeds; a cancelled login does nothing.
                LoginRouter.openLoginPage(context) { isLoggedIn ->
                    if (isLoggedIn) {
                        displayDialog(mPresenter)
                    }
                }
            } else {
                displayDialog(mPresenter)
            }
        }
    }
}
