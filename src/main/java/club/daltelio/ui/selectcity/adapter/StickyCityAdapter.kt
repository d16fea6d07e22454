/*
 * Lists city names under sticky headers, one for each first character, and marks the chosen name.
 * setItems stores the names and the selected name, then redraws. Row binding highlights the
 * matching row and sends taps to the view. The header methods group rows by their first character
 * and print that character.
 */
package club.daltelio.ui.selectcity.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import club.daltelio.ui.selectcity.SelectCityContract
import club.daltelio.ui.selectcity.viewholder.CityHeaderViewHolder
import club.daltelio.ui.selectcity.viewholder.CityItemViewHolder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class StickyCityAdapter(val view: SelectCityContract.View2) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private val items = ArrayList<String>()
    private var selectName: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CityItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CityItemViewHolder) {
            val itemData = items[position]
            // The match is an exact string comparison, so only a row whose text equals selectName
            // is shown as selected.
            holder.bindItem(itemData, itemData == selectName)
            holder.itemView.setOnClickListener {
                view.onItemSelected(items[position])
            }
        }
    }

    override fun getItemId(position: Int): Long {
        val indexPath = getItem(position)
        // The id is the name's hash, so two rows with the same name get the same id.
        return indexPath.hashCode().toLong()
    }

    private fun getItem(position: Int): String {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getHeaderId(position: Int): Long {
        val data = getItem(position)
        // Rows that start with the same character share a header id. For example, "Austin" and
        // "Albany" both give 'A', which is code 65.
        return data[0].code.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return CityHeaderViewHolder(parent)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is CityHeaderViewHolder) {
            val data = items[position]
            // The header text is the same first character that getHeaderId uses, so each label
            // matches its group.
            holder.bindHeader(data[0].toString())
        }
    }

    fun setItems(list: List<String>, selectName: String) {
        this.selectName = selectName
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list under a read-only type, so it reflects later setItems calls.
     */
    val itemList: List<String>
        get() = items
}
