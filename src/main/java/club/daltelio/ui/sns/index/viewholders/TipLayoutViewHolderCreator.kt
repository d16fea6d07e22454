/*
 * Routes items that are themselves View objects to TipLayoutViewHolder, which places that view
 * directly in the row.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator

class TipLayoutViewHolderCreator : ViewTypeCreator<View> {

    override fun isForViewType(item: Any, position: Int): Boolean {
        // Matches any View subclass, whatever its position.
        return item is View
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<View> {
        return TipLayoutViewHolder(parent)
    }

}
