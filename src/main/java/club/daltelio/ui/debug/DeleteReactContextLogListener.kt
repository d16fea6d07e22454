/*
 * Dialog click handler that deletes the cached React context restart log file if it exists,
 * whichever button triggered it.
 */
package club.daltelio.ui.debug

import android.content.DialogInterface

import java.io.File

internal object DeleteReactContextLogListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        File("/data/data/club.daltelio/cache/local_react_context.txt").run {
            if (exists()) {
                delete()
            }
        }
    }
}
