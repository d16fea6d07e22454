/*
 * Shows the products linked to one note, choosing the row layout from how many products there are.
 * setProducts replaces the list and redraws every row, onCreateViewHolder inflates the chosen
 * layout and attaches the click listener, and onBindViewHolder passes each product with noteId to
 * its holder. setListener must be called before the first holder is created, since both branches
 * dereference listener with !!.
 */
package club.daltelio.ui.sns.index.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.viewholders.RelateProductDetailViewHolder
import club.daltelio.ui.sns.index.viewholders.RelateProductViewHolder

class RelatedProductAdapter(private val noteId: Long) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnItemViewClickListener<*>? = null

    private val products: ArrayList<ApiSimpleProduct> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val holder = RelateProductDetailViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.sns_note_related_products_detail_item, parent,
                            false))
            holder.setOnItemViewClickListener(listener!!)
            return holder
        } else {
            val holder = RelateProductViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.sns_note_related_products_item, parent, false))
            holder.setOnItemViewClickListener(listener!!)
            return holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelateProductViewHolder) {
            holder.bindData(products[position], noteId)
        } else if (holder is RelateProductDetailViewHolder) {
            val item = products[position]
            // The detail holder also receives the total product count.
            holder.bindData(item, products.size, noteId)
        }
    }


    fun setListener(mRecyclerItemViewClickListener: OnItemViewClickListener<*>) {
        this.listener = mRecyclerItemViewClickListener
    }

    /**
     * The type depends on the total count, not on the position: with 1 or 2 products every row
     * uses the detail layout (type 1), and with 0 or 3 or more every row uses the compact layout
     * (type 2); for example, 3 products give three type-2 rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemCount) {
            1 -> 1
            2 -> 1
            else -> 2
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }


    fun setProducts(list: List<ApiSimpleProduct>) {
        this.products.clear()
        this.products.addAll(list)
        // A full refresh is needed because going from 2 to 3 products changes the view type of
        // every row, not just the new one.
        notifyDataSetChanged()
    }
}
