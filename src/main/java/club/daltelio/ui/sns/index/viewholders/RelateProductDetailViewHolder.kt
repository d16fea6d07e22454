/*
 * Binds one related-product card: price, name, cover image and width, plus a click that sends two
 * tracking events and passes the product to the listener's onProductClick. Every stat and click
 * casts the stored listener to SnsDetailView. isBaseViewValid gates the stats on that listener and
 * its pageView, so the impression at bind time needs the listener set before bindData. Impressions
 * go out at most once per product object, through its isImpression flag.
 */
package club.daltelio.ui.sns.index.viewholders

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import java.util.Hashtable

/**
 *
 * Desc: 关联商品
 */

class RelateProductDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var mRecyclerItemViewClickListener: OnItemViewClickListener<*>? = null

    fun setOnItemViewClickListener(mRecyclerItemViewClickListener: OnItemViewClickListener<*>) {
        this.mRecyclerItemViewClickListener = mRecyclerItemViewClickListener
    }

    @SuppressLint("SetTextI18n")
    fun bindData(product: ApiSimpleProduct, count: Int, noteId: Long) {
        val view = itemView
        val listPrice = product.listPrice
        // The symbol and listPrice are joined by one space, e.g. symbol ¥ and price 99 show as "¥
        // 99".
        view.findViewById<TextView>(R.id.price).setText(product.priceSymbol + " " + listPrice)
        view.findViewById<TextView>(R.id.product_name).setText(product.name)
        // A click reaches onProductClick only when a listener is set. The listener must implement
        // SnsDetailView or the cast fails.
        itemView.setOnClickListener {
            if (mRecyclerItemViewClickListener != null) {
                addClickStat(product, itemView, noteId)
                addProductClickStat(product, noteId)
                (mRecyclerItemViewClickListener as SnsDetailView).onProductClick(product)
            }
        }
        addProductStat(product)
        loadImage(product)
        resizeWidth(count)
    }

    /**
     * Sends event 8 with the listener's pageView. It runs only when isBaseViewValid holds, which
     * also keeps the cast from failing on a null listener.
     */
    private fun addClickStat(product: ApiSimpleProduct, view: View, noteId: Long) {
        if (isBaseViewValid()) {
            val map = Hashtable<String, Any?>()
            map.put("pid", product.productTempId)
            map.put("noteid", noteId)
            EventTracker.trackEvent(view, 8, (mRecyclerItemViewClickListener as SnsDetailView).pageView)
        }
    }

    private fun addProductStat(product: ApiSimpleProduct) {
        // The flag is set before tracking, so rebinding the same product object sends no second
        // impression. While the view is not valid, the flag stays false and a later bind can still
        // send it.
        if (!product.isImpression && isBaseViewValid()) {
            product.isImpression = true
            val hashtable = Hashtable<String, Any>()
            hashtable["pid"] = product.id
            EventTracker.trackClickEvent(1, (mRecyclerItemViewClickListener as SnsDetailView).pageView, hashtable, 9, "product")
        }
    }

    /**
     * Reports the click with the product id and note id, under the same page view check as the
     * impression.
     */
    private fun addProductClickStat(product: ApiSimpleProduct, noteId: Long) {
        if (isBaseViewValid()) {
            val hashtable = Hashtable<String, Any>()
            hashtable.put("pid", product.id)
            hashtable.put("noteid", noteId)
            EventTracker.trackClickEvent(1, (mRecyclerItemViewClickListener as SnsDetailView).pageView, hashtable, 9, "click")
        }
    }


    /**
     * Loads coverImgLow into product_image with the shared corner radius, no resize, no animation
     * and R.drawable.lazy_load as the resource id.
     */
    private fun loadImage(product: ApiSimpleProduct) {
        val imgUrl = product.coverImgLow
        val loader = FrescoUtils.getInstance()
        loader.newConfig()
                .setImageView(itemView.findViewById<FrescoImageView>(R.id.product_image))
                .setUrl(imgUrl)
                .setResize(null)
                .setCornerRadius(radius)
                .setAnimated(false)
                .setResId(R.drawable.lazy_load)
                .display()
    }

    private fun isBaseViewValid(): Boolean {
        return mRecyclerItemViewClickListener != null &&
                (mRecyclerItemViewClickListener as SnsDetailView).pageView != null
    }

    /**
     * With more than one product, the card is 40dp narrower than the screen and has a 10dp right
     * margin; otherwise it is 20dp narrower. E.g. at 3px per dp on a 1080px screen this gives
     * 960px with a 30px margin, or 1020px for a single card.
     */
    private fun resizeWidth(count: Int) {
        val view = itemView
        val params = view.layoutParams as RecyclerView.LayoutParams
        val context = FFApplication.helper.getInstance()
        val screenWidth = ScreenUtils.getScreenWidth()
        if (count > 1) {
            params.width = screenWidth - ScreenUtils.dp2px(context, DEFAULT_MARGIN + 30)
            params.rightMargin = ScreenUtils.dp2px(context, DEFAULT_MARGIN)
        } else {
            params.width = screenWidth - ScreenUtils.dp2px(context, 20f)
        }

        view.layoutParams = params
    }


    /**
     * radius is computed once, as 4dp, when the companion is first initialized, and every holder
     * shares it.
     */
    companion object {
        const val DEFAULT_MARGIN = 10F
        private val radius: Int = ScreenUtils.dp2px(FFApplication.helper.getInstance(), 4F)
    }
}
