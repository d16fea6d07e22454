/*
 * Shared dialog button listener whose only action is dismissing the clicked dialog.
 */
package club.daltelio.ui.login.thirdparty

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }

}
