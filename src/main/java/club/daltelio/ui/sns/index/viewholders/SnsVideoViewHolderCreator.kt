/*
 * Lets the list's view-type dispatch pick SnsVideoViewHolder for notes whose noteType is 2,
 * alongside the photo creator that takes noteType 1.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsVideoViewHolderCreator : ViewTypeCreator<SnsNote> {
    override fun isForViewType(item: Any, position: Int): Boolean {
        // Requires both conditions: a SnsNote of any other type is not matched here.
        return item is SnsNote && item.noteType == 2
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        return SnsVideoViewHolder(parent)
    }

}
