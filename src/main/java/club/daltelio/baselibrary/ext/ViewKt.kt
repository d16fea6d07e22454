/*
 * Applies equal padding on all four sides, and keeps a module id as a keyed view tag.
 */
package club.daltelio.baselibrary.ext

import android.view.View
import club.daltelio.baselibrary.R

fun View.setPadding(padding: Int) {
    setPadding(padding, padding, padding, padding)
}

fun View.setModuleId(moduleId: Int) {
    this.setTag(R.id.module_id, moduleId)
}
