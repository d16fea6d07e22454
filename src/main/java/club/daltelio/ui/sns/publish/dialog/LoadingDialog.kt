/*
 * Shows a modal loading or error layout in a BaseDialog and keeps one dialog reference, so each
 * new show replaces the old dialog. showError also dismisses itself after two seconds through an
 * RxJava timer.
 */
package club.daltelio.ui.sns.publish.dialog

import android.app.Activity
import android.support.annotation.LayoutRes
import android.view.Window
import club.daltelio.R
import club.daltelio.baselibrary.widget.BaseDialog
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LoadingDialog {

    private var dialog: BaseDialog? = null

    fun show(activity: Activity) {
        showDialog(R.layout.publish_loading, activity)
    }

    fun showError(activity: Activity) {
        showDialog(R.layout.publish_error, activity)
        Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .subscribe { dismiss() }
    }

    private fun showDialog(@LayoutRes layoutId: Int, activity: Activity) {
        // Dismissing the previous dialog first stops two dialogs from stacking on screen.
        dismiss()

        dialog = BaseDialog(activity, R.style.Loading_dialog)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(layoutId)
        // Touching outside the dialog does not close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
