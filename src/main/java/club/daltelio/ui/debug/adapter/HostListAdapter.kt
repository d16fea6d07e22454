/*
 * Supplies HostModel entries to a recycler list. Every row, whatever its view type, is bound by a
 * HostViewHolder that shows the name and the host.
 */
package club.daltelio.ui.debug.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.debug.model.HostModel
import club.daltelio.ui.debug.viewholder.HostViewHolder

internal class HostListAdapter : BaseItemAdapter<HostModel>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<HostModel> {
        return HostViewHolder(parent)
    }
}
