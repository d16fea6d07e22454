/*
 * Button listener that closes its dialog, whichever button position was clicked.
 */
package club.daltelio.ui.web.bridge

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, position: Int) {
        di.dismiss()
    }
}
