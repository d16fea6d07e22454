/*
 * Pairs ApiNoteAdv items with NoteAdsViewHolder: isForViewType claims any item that is an
 * ApiNoteAdv, at any position, and onCreateBaseViewHolder builds a new holder for the parent.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.ApiNoteAdv

class NoteAdsViewHolderCreator : ViewTypeCreator<ApiNoteAdv> {

    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is ApiNoteAdv
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<ApiNoteAdv> {
        return NoteAdsViewHolder(parent)

    }
}
