/*
 * Dismiss listener that ignores the event, used by VerifyDialog.
 */
package club.daltelio.ui.debug

import android.content.DialogInterface

internal object NoOpDismissListener : DialogInterface.OnDismissListener {
  override fun onDismiss(dialogInterface: DialogInterface) {}
}
