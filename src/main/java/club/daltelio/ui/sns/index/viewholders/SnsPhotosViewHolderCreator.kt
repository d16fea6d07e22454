/*
 * Lets the list's view-type dispatch pick SnsPhotosViewHolder for notes whose noteType is 1. Any
 * other item, including notes of other types, is left to other creators.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsPhotosViewHolderCreator : ViewTypeCreator<SnsNote> {
    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is SnsNote && item.noteType == 1
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        return SnsPhotosViewHolder(parent)
    }

}
