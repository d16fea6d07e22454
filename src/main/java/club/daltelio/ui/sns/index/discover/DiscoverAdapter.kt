/*
 * Feeds the discover grid through a multi-type adapter with two registered item creators, and
 * stretches any item whose data is a list across every column of the staggered grid.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.HeaderAndFooterWrapper
import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter
import club.daltelio.ui.sns.index.viewholders.PopularTopAdsViewHolderCreator

class DiscoverAdapter : MultiTypeAdapter() {

    init {
        typeManager.register(DiscoverItemFactory())
            .register(PopularTopAdsViewHolderCreator())
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder<Any>) {
        onHolderAttached(holder)
    }

    fun onHolderAttached(holder: BaseViewHolder<Any>) {
        super.onViewAttachedToWindow(holder)
        // A list item, such as the banner list placed first, spans both columns.
        if (holder.data is List<*>) {
            HeaderAndFooterWrapper.setFullSpan(holder)
        }
    }
}
