/*
 * Shows one related product in a note's detail list, with its price, cover image and a click
 * handler, and sends statistics through EventTracker. bindData fills the views and fires an
 * impression event. A click fires two click events and then hands the product to the listener's
 * onProductClick. Every statistic and the click forward depend on the listener set by
 * setOnItemViewClickListener, which is cast to SnsDetailView and whose pageView must be non-null
 * for events to be sent, so it should be set before bindData.
 */
package club.daltelio.ui.sns.index.viewholders

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import java.util.Hashtable

class RelateProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Null until setOnItemViewClickListener is called; while it is null, clicks do nothing and no
     * statistics are sent.
     */
    private var mRecyclerItemViewClickListener: OnItemViewClickListener<*>? = null

    @SuppressLint("SetTextI18n")
    fun bindData(data: ApiSimpleProduct, noteId: Long) {
        val priceText = data.listPrice
        val price = itemView.findViewById<TextView>(R.id.price)
        // Joins symbol and amount with a space, so symbol "$" and listPrice 99 give "$ 99".
        price.text = data.priceSymbol + " " + priceText
        itemView.setOnClickListener {
            // The listener is cast to SnsDetailView here, so any listener passed in must implement
            // it or the click throws.
            mRecyclerItemViewClickListener?.apply {
                addClickStat(data, it, noteId)
                addProductClickStat(data, noteId)
                (this as SnsDetailView).onProductClick(data)
            }
        }
        addProductStat(data)
        loadImage(data)
    }

    private fun addClickStat(product: ApiSimpleProduct, view: View, noteId: Long) {
        if (!isBaseViewValid()) return

        val params = Hashtable<String, Any>()
        params["pid"] = product.productTempId
        params["noteid"] = noteId
        EventTracker.trackEvent(view, 8, (mRecyclerItemViewClickListener as SnsDetailView).pageView)
    }

    private fun addProductStat(product: ApiSimpleProduct) {
        // The isImpression flag on the product limits this to one impression per product object
        // across rebinds. When the listener or pageView is missing, the flag stays false, so a
        // later bind tries again.
        if (product.isImpression || !isBaseViewValid()) return
        product.isImpression = true
        val params = Hashtable<String, Any>()
        params["pid"] = product.id

        EventTracker.trackClickEvent(1, (mRecyclerItemViewClickListener as SnsDetailView).pageView,
            params, 9, "product")
    }

    // view product in note stat
    private fun addProductClickStat(product: ApiSimpleProduct, noteId: Long) {
        if (!isBaseViewValid()) {
            return
        }
        val params = Hashtable<String, Any>()
        params["pid"] = product.id
        params["noteid"] = noteId

        EventTracker.trackClickEvent(1, (mRecyclerItemViewClickListener as SnsDetailView).pageView,
            params, 9, "click")
    }

    /**
     * True only when a listener is set and its pageView is non-null.
     */
    private fun isBaseViewValid() = if (mRecyclerItemViewClickListener == null) {
        false
    } else {
        (mRecyclerItemViewClickListener as SnsDetailView).pageView != null
    }

    private fun loadImage(product: ApiSimpleProduct) {
        val imageUrl = product.coverImgLow
        val productImage = itemView.findViewById<FrescoImageView>(R.id.product_image)
        ImageUtils.displayImageWithFlag(productImage, imageUrl, false, R.drawable.lazy_load)
    }

    fun setOnItemViewClickListener(mRecyclerItemViewClickListener: OnItemViewClickListener<*>) {
        this.mRecyclerItemViewClickListener = mRecyclerItemViewClickListener
    }
}
