/*
 * Shows a non-cancelable debug dialog that asks for a password and reports the outcome through
 * VerifyCallback. showVerifyDialog() builds and displays the dialog unless one is already on
 * screen. Only the close icon or a matching password dismisses it. dismissVerifyDialog() closes
 * the dialog and drops it.
 */
package club.daltelio.ui.debug

import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.widget.BaseDialog

class VerifyDialog {

    private var dialog: BaseDialog? = null

    /**
     * Returns null and changes nothing when a dialog is already showing; otherwise it replaces the
     * field with a new dialog and returns this.
     */
    fun showVerifyDialog(activity: BaseActivity, callback: VerifyCallback): VerifyDialog? {
        if (isVerifyDialogShowing(activity))
            return null
        dialog = BaseDialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_debug_verify)
        // Back presses and outside taps are disabled, so the dialog ends only through the close
        // icon (onCancel) or a verified password (onPasswordVerified).
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        val closeImg = dialog?.findViewById<ImageView>(R.id.debug_verify_img_close)
        closeImg?.setOnClickListener {
            callback.onCancel()
            dialog?.dismiss()
        }
        // Replaces any existing dismiss listener with one that does nothing.
        dialog?.setOnDismissListener(NoOpDismissListener)
        dialog?.findViewById<Button>(R.id.debug_verify_btn_password)?.setOnClickListener {
            val et = dialog?.findViewById<EditText>(R.id.debug_verify_edt_password)
            // If the field is missing, the null text becomes the string "null", which is not empty
            // and so goes on to the comparison.
            val password = et?.text.toString()
            if (StringUtils.isEmpty(password))
                ToastUtils.showToast("please input password")
            else if (password == "DEBUG_PASSWORD_PLACEHOLDER") {
                callback.onPasswordVerified()
                dialog?.dismiss()
            } else {
                ToastUtils.showToast("please input right password")
            }
        }
        // Only show while the activity is visible; otherwise treat as cancelled
        if (activity.isShown)
            dialog?.show()
        else
            callback.onCancel()
        return this
    }

    /**
     * Reports false whenever the activity is not shown, even if a dialog is still up, so
     * showVerifyDialog() then builds another.
     */
    private fun isVerifyDialogShowing(activity: BaseActivity): Boolean {
        if (dialog == null || !activity.isShown)
            return false
        return dialog?.isShowing ?: false
    }

    fun dismissVerifyDialog(activity: BaseActivity) {
        if (dialog == null || !activity.isShown)
            return
        if (dialog?.isShowing == true)
            dialog?.dismiss()
        // Dropped after closing so that isVerifyDialogShowing() reports false; skipped when the
        // activity is hidden because of the early return.
        dialog = null
    }

    interface VerifyCallback {
        fun onCancel()
        fun onPasswordVerified()
    }
}
