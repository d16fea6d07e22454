/*
 * Wraps an AlertDialog in an Observable<Int>. Subscribing shows the dialog, and each button press
 * emits 1 for positive or 2 for negative. Dismissal emits 0 and then completes, and disposing the
 * subscription dismisses the dialog.
 */
package club.daltelio.baselibrary.rx

import android.app.AlertDialog
import android.content.Context
import android.support.annotation.StringRes
import io.reactivex.Observable

object DialogHelper {
    fun createDialog(context: Context, @StringRes titleRes: Int? = null,
                     @StringRes messageRes: Int? = null, message: String? = null,
                     @StringRes positiveRes: Int? = null, @StringRes negativeRes: Int? = null)
            : Observable<Int> {
        return Observable.create<Int> { emitter ->
            val builder = AlertDialog.Builder(context)
                    .setOnDismissListener {
                        emitter.onNext(0)
                        emitter.onComplete()
                    }
            titleRes?.let { builder.setTitle(it) }
            messageRes?.let { builder.setMessage(it) }
            // When both messageRes and message are given, the string wins because it is set last.
            message?.let { builder.setMessage(message) }
            positiveRes?.let { builder.setPositiveButton(it, { _, _ -> emitter.onNext(1) }) }
            negativeRes?.let { builder.setNegativeButton(it, { _, _ -> emitter.onNext(2) }) }
            val dialog = builder.show()
            // Disposing dismisses the dialog. Anything its dismiss listener then emits is dropped,
            // because the emitter is already disposed.
            emitter.setCancellable { dialog.dismiss() }
        }
    }
}
