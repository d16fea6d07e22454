/*
 * Counts rapid taps on the settings screen and, once enough arrive, opens the debug panel. It
 * opens the panel directly when DebugFlags.debugEnabled is set and otherwise only after a password
 * dialog. A delayed Handler message, scheduled after each tap that falls short, clears the count.
 * The dialog is kept so that onAttach can dismiss it.
 */
package club.daltelio.ui.setting.presenter

import android.content.Intent
import android.os.Handler
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.utils.DebugFlags
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.debug.DebugPanelActivity
import club.daltelio.ui.debug.VerifyDialog

class SettingPresenter(view: club.daltelio.ui.setting.contract.SettingContract.View2) : BasePresenter<club.daltelio.ui.setting.contract.SettingContract.View2>(view), club.daltelio.ui.setting.contract.SettingContract.Presenter {

    private var tapCount: Int = 0
    private var debugMenu: VerifyDialog? = null

    /**
     * Needs a Looper on the thread that creates the presenter; the callback only clears the count
     * for resetMessage, and returning false leaves the message unconsumed.
     */
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == resetMessage) {
            tapCount = 0
        }
        false
    })

    /**
     * Message code matched in the callback; it is read only when a message arrives, so declaring
     * it after handler is fine.
     */
    private val resetMessage = 100 * 100 * 10

    // The tap count resets when no further tap arrives within two seconds
    override fun onTap() {
        // Drops the pending reset so each tap restarts the two-second window.
        handler.removeCallbacksAndMessages(null)
        tapCount++
        val required = if (DebugFlags.debugEnabled) 3 else 30
        if (tapCount >= required) {
            tapCount = 0
            showDebugPanel()
        } else {
            handler.sendEmptyMessageDelayed(resetMessage, 2000)
        }
    }

    private fun showDebugPanel() {
        if (DebugFlags.debugEnabled) {
            view.getContext().startActivity(Intent(view.getContext(), DebugPanelActivity::class.java))
        } else {
            debugMenu = VerifyDialog().showVerifyDialog(view.getContext() as BaseActivity, object : VerifyDialog.VerifyCallback {
                override fun onPasswordVerified() {
                    view.getContext().startActivity(Intent(view.getContext(), DebugPanelActivity::class.java))
                }

                override fun onCancel() {

                }
            })
        }
    }

    override fun onAttach(baseActivity: BaseActivity) {
        debugMenu?.dismissVerifyDialog(baseActivity)
    }
}
