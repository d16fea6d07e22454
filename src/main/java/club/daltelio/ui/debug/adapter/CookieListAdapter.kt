/*
 * Supplies cookie strings to a recycler list and creates a CookieViewHolder for every row,
 * whatever its view type.
 */
package club.daltelio.ui.debug.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.debug.viewholder.CookieViewHolder

internal class CookieListAdapter : BaseItemAdapter<String>() {
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): BaseViewHolder<String> {
        return CookieViewHolder(parent)
    }
}
