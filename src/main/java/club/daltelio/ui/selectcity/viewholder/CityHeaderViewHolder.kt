/*
 * Holds a single header row whose text labels a section of the city list.
 */
package club.daltelio.ui.selectcity.viewholder

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import kotlinx.android.synthetic.main.select_city_header_view.*

class CityHeaderViewHolder(container: ViewGroup) : BaseViewHolder<Any>(container, R.layout.select_city_header_view) {
    override fun bindData(data: Any) {
        // The generic binding path assumes the data is a String and hands it to bindHeader.
        bindHeader(data as String)
    }

    fun bindHeader(data: String) {
        super.bindData(data)
        header_item.text = data
    }
}
