/*
 * Decides from installed and latest version codes whether to prompt for an update, and shows the
 * prompt. checkVersion first defers to AppUpdateHelper, and shows its own dialog only when that
 * callback reports false. The dialog sends the user to the store through MarketLauncher and logs
 * each step through EventTracker. A forced prompt can't be cancelled and stays open after its
 * button is pressed.
 */
package club.daltelio.ui.update

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import club.daltelio.R
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.MarketLauncher

object AppUpdater {
    var enabled = true
    /**
     * Only ever set to true here; nothing in these files resets it.
     */
    var forceUpdate = false
        private set

    fun checkVersion(installedVersion: Long?, latestVersion: Long?, activity: BaseActivity) {
        try {
            if (installedVersion == null || latestVersion == null) {
                return
            }
            // only installed versions above 60401 take part in the update check
            if (installedVersion <= 60401) {
                return
            }
            // Any latest version above 60401 forces the update. For example, installed 60402 with
            // latest 60402 still gives needForceUpdate true.
            val needForceUpdate = latestVersion > 60401

            if (needForceUpdate) {
                enabled = true
                forceUpdate = true
            }

            EventTracker.trackAppUpdateState("update_start", needForceUpdate)

            AppUpdateHelper.checkForUpdate(needForceUpdate, activity) {
                if (!it) {
                    showUpdateDialog(needForceUpdate, activity)
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged and printed but not rethrown, so a failed check shows no
            // dialog.
            XlogManager.logInfo("version_info", e.message)
            e.printStackTrace()
        }
    }

    fun showUpdateDialog(needForceUpdate: Boolean, baseView: TracedPage) {
        // Skips the dialog when the page is hidden or the activity is finishing or destroyed. The
        // cast requires the page to be a BaseActivity.
        if (!baseView.isShown || (baseView as BaseActivity).isFinishing || baseView.isDestroyed) {
            return
        }

        val dialogBuilder = AlertDialog.Builder(baseView.context).apply {
            setMessage(R.string.update_message_prompt)
            setPositiveButton(R.string.update_btn, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    if (!(baseView as BaseActivity).isShown) {
                        return
                    }
                    if (!needForceUpdate) {
                        // 非强制更新才关弹窗
                        dialog.dismiss()
                    }
                    MarketLauncher.openMarket(baseView as Context)
                    EventTracker.trackAppUpdateState("to_play", needForceUpdate)
                }
            })
            // A forced prompt ignores the back key and taps outside the dialog.
            setCancelable(!needForceUpdate)
            setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    // Runs on every dismissal, including after button clicks, so "cancel" can be
                    // logged together with another state.
                    EventTracker.trackAppUpdateState("cancel", needForceUpdate)
                }
            })
        }
        if (!needForceUpdate) {
            //非强制更新才有取消按钮
            dialogBuilder.setNegativeButton(R.string.update_cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    if ((baseView as BaseActivity).isShown && !needForceUpdate) {
                        // 非强制更新才关弹窗
                        dialog.dismiss()
                    }
                    EventTracker.trackAppUpdateState("cancel", needForceUpdate)
                }
            })
        }
        // The buttons exist only once the dialog is shown, so the forced override has to come
        // after show().
        val dialog = dialogBuilder.show()
        if (needForceUpdate) {
            // The dialog's own button handler dismisses it after any click: a forced prompt keeps
            // itself open by taking the click over.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                if ((baseView as BaseActivity).isShown) {
                    MarketLauncher.openMarket(baseView as Context)
                    EventTracker.trackAppUpdateState("to_play", needForceUpdate)
                }
            }
        }
        // Logged after the dialog is visible, for both forced and optional prompts.
        EventTracker.trackAppUpdateState("show_dialog", needForceUpdate)
    }
}
