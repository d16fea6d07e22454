/*
 * Holds a single city row. bindItem sets the text and the selected state on the same TextView,
 * which it looks up by id on each bind.
 */
package club.daltelio.ui.selectcity.viewholder

import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class CityItemViewHolder(container: ViewGroup) : BaseViewHolder<String>(container, R.layout.select_city_item_view) {
    fun bindItem(data: String, isSelected: Boolean) {
        itemView.findViewById<TextView>(R.id.item).text = data
        itemView.findViewById<TextView>(R.id.item).isSelected = isSelected
    }
}
