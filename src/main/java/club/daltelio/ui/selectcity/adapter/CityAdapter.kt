/*
 * Shows a plain list of city names in a RecyclerView and passes a tapped name to the view.
 * setItems copies the given names into the adapter's own list and redraws, and every row is a
 * CityItemViewHolder bound as unselected.
 */
package club.daltelio.ui.selectcity.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import club.daltelio.ui.selectcity.SelectCityContract
import club.daltelio.ui.selectcity.viewholder.CityItemViewHolder

class CityAdapter(val view: SelectCityContract.View2) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<String>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder always goes through createItemViewHolder,
        // which only builds CityItemViewHolder.
        return bindItemViewHolder(holder as CityItemViewHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): CityItemViewHolder {
        return CityItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindItemViewHolder(holder: CityItemViewHolder, position: Int) {
        // Passing false means no row in this adapter is ever shown as selected.
        holder.bindItem(items[position], false)
        holder.itemView.setOnClickListener {
            view.onItemSelected(items[position])
        }
    }

    fun setItems(list: ArrayList<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
