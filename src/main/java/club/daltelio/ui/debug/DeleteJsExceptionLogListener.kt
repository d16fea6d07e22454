/*
 * Dialog click handler that deletes the cached JS exception log file if it exists, whichever
 * button or dialog triggered it.
 */
package club.daltelio.ui.debug

import android.content.DialogInterface

import java.io.File

internal object DeleteJsExceptionLogListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        File("/data/data/club.daltelio/cache/local_js_exception.txt").run {
            if (exists()) {
                delete()
            }
        }
    }
}
