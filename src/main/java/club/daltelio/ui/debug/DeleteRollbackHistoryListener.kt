/*
 * Dialog click handler that deletes the cached RN rollback history file if it exists, whichever
 * button or dialog triggered it.
 */
package club.daltelio.ui.debug

import android.content.DialogInterface

import java.io.File

internal object DeleteRollbackHistoryListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        File("/data/data/club.daltelio/cache/rn_rollback_history.txt").run {
            if (exists()) {
                delete()
            }
        }
    }
}
