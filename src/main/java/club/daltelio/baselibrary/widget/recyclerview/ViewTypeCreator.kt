/*
 * Per-type plugin for ViewTypeManager: claims items, then builds their holders.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.ViewGroup

interface ViewTypeCreator<T> {
    fun isForViewType(item: Any, position: Int): Boolean
    fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<T>
}
