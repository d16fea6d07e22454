/*
 * Dialog button listener that only dismisses its dialog; being an object, one instance serves
 * every dialog.
 */
package club.daltelio.system

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, v: Int) {
        di.dismiss()
    }
}
