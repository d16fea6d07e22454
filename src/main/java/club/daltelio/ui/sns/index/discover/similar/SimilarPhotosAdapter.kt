/*
 * Adapter for the photo list: every view type gets an SnsPhotosViewHolder, so all notes render
 * with the same photo layout whatever their type.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder

class SimilarPhotosAdapter: BaseItemAdapter<SnsNote>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsNote> {
        return SnsPhotosViewHolder(parent)
    }
}
