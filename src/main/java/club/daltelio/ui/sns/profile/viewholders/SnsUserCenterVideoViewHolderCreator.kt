/*
 * Matches SnsNote items whose noteType is 2 and creates a SnsUserCenterVideoViewHolder for them.
 * isForViewType ignores the passed viewType and decides from the item alone, so non-SnsNote items
 * never match.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsUserCenterVideoViewHolderCreator : ViewTypeCreator<SnsNote> {
    override fun isForViewType(item: Any, viewType: Int): Boolean {
        // note type 2 is a video note
        return item is SnsNote && item.noteType == 2
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        return SnsUserCenterVideoViewHolder(parent) as BaseViewHolder<SnsNote>
    }
}
