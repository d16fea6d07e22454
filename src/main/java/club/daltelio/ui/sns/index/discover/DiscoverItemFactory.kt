/*
 * Matches any SnsNote item, whatever its position, and builds a DiscoverViewHolder for it, which
 * inflates and wires the discover card.
 */
package club.daltelio.ui.sns.index.discover

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.SnsNote

class DiscoverItemFactory : ViewTypeCreator<SnsNote> {
    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is SnsNote
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
        return DiscoverViewHolder(parent)
    }
}
