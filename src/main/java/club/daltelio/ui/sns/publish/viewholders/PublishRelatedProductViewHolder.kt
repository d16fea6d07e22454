/*
 * Shows one selectable product in the related-products grid of the publish flow. bindData passes
 * the layout's synthetic views to setProductData, which sizes the image, writes the price and dims
 * or highlights the item. It also installs a click handler. The look depends on the product's
 * selection index and on whether the selection is full. The click handler logs the toggle to
 * EventTracker and forwards it to the holder's listener, which must be a ProductSelectListener or
 * the cast throws. The holder only reads selectIndex and isSelectionFull, so a change shows only
 * after the item is bound again.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.publish.view.ProductSelectListener
import kotlinx.android.synthetic.main.sns_publish_related_products.*
import java.util.Hashtable

class PublishRelatedProductViewHolder(parent: ViewGroup)
    : BaseViewHolder<ApiSimpleProduct>(parent, R.layout.sns_publish_related_products) {
    override fun bindData(data: ApiSimpleProduct) {
        super.bindData(data)
        setProductData(data,
                sns_publish_related_product_one,
                sns_publish_related_product_item_img,
                sns_note_related_product_item_txt_price,
                sns_publish_related_product_item_select,
                sns_publish_related_product_item_txt_select)
    }

    /**
     * A selectIndex above zero marks the product as selected and becomes the badge text. Zero or
     * less means unselected and hides the badge.
     */
    private fun setProductData(product: ApiSimpleProduct, view: View, image: FrescoImageView, priceTextView: TextView, selectMarker: View, selectTextView: TextView) {
        adjustPhotoSize(image)
        val price = product.listPrice
        val imageUrl = product.coverImgLow
        val selectIndex = product.selectIndex
        val priceSymbol = product.priceSymbol
        // This is read once per bind and captured by the click lambda, so a later change in
        // fullness takes effect only after a rebind.
        val pickFull = (mRecyclerItemViewClickListener as ProductSelectListener).isSelectionFull()
        priceTextView.text = "$priceSymbol $price"
        // When the selection is full, unselected items drop to alpha 100 of 255, matching the
        // click handler, which ignores them. For example, when full, selectIndex 0 gives 100 and
        // selectIndex 2 gives 255.
        if (pickFull) {
            if (selectIndex > 0) {
                image.imageAlpha = 255
            } else {
                image.imageAlpha = 100
            }
        } else {
            image.imageAlpha = 255
        }
        ImageUtils.displayImageWithFlag(image, imageUrl, false, R.drawable.lazy_load)
        selectMarker.isSelected = selectIndex > 0
        selectTextView.visibility = if (selectIndex > 0) View.VISIBLE else View.GONE
        selectTextView.text = selectIndex.toString()
        // The selection state is read from the marker at click time. A selected item is
        // deselected. An unselected one is selected only if the list was not full at bind;
        // otherwise the click does nothing. Both paths log event type 4 first.
        view.setOnClickListener {
            if (selectMarker.isSelected) {
                addSelectProductStat(it, 4, itemView.context as TracedPage, product.id, false)
                (mRecyclerItemViewClickListener as ProductSelectListener).onProductDeselected(product)
            } else if (!pickFull) {
                addSelectProductStat(it, 4, itemView.context as TracedPage, product.id, true)
                (mRecyclerItemViewClickListener as ProductSelectListener).onProductSelected(product)
            }
        }
    }

    /**
     * Builds the tracking payload: state is 1 for a select and 0 for a deselect, and pid is the
     * product id. For example, deselecting product 57 sends state 0 and pid 57.
     */
    private fun addSelectProductStat(view: View, type: Int, context: TracedPage, id: Int, select: Boolean) {
        var map = Hashtable<String, Any>()
        map["state"] = if (select) 1 else 0
        map["pid"] = id
        EventTracker.trackEvent(view, type, context, map)
    }

    /**
     * Makes the image height equal to its width. Before the first layout the width is 0, so it
     * falls back to half of the screen width minus 30dp. On a 1080px screen where 30dp is 90px,
     * that gives (1080 - 90) / 2 = 495.
     */
    private fun adjustPhotoSize(image: FrescoImageView) {
        val layoutParams = image.layoutParams
        var width = image.width
        if (width == 0) {
            width = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(itemView.context, 30)) / 2
        }
        layoutParams.height = width
    }
}
