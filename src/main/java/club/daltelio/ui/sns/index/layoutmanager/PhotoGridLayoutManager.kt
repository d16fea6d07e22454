/*
 * Keeps the current adapter so that the span lookup can ask it for each position's view type. The
 * three overrides refresh that reference whenever the RecyclerView attaches, swaps adapters or
 * changes its items.
 */
package club.daltelio.ui.sns.index.layoutmanager

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Grid for a note's photos. PhotoAdapter's view type is the number of photos per row (1, 2 or 3),
 * so each photo spans spanCount / viewType columns: with 6 columns one photo fills the row, two or
 * four go two to a row, and any other count goes three to a row.
 */
class PhotoGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    private var adapter: RecyclerView.Adapter<*>? = null

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val photosPerRow = adapter?.getItemViewType(position) ?: 1
                // E.g. with spanCount 6, type 3 gives 6 / 3 = 2 columns per photo; type 0 or 7
                // takes the whole row, as does a null adapter through the fallback of 1.
                return if (photosPerRow in 1..spanCount) spanCount / photosPerRow else spanCount
            }
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        adapter = view.adapter
    }

    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        super.onAdapterChanged(oldAdapter, newAdapter)
        adapter = newAdapter
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        super.onItemsChanged(recyclerView)
        adapter = recyclerView.adapter
    }
}
