/*
 * Shows up to two banner images from a list, first hiding both slots, then showing, loading and
 * wiring each slot the list reaches. Slot heights come from fixed aspect ratios chosen by the list
 * size. A click opens the banner's jumpAddress through UriRouter, but only while a listener is set
 * on the holder; the listener itself is never called.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.system.UriRouter
import club.daltelio.ui.sns.index.model.ApiBanner

class PopularTopAdsViewHolder(parent: ViewGroup) : BaseViewHolder<List<ApiBanner>>(parent, R.layout.sns_popular_banners) {

    override fun bindData(banners: List<ApiBanner>) {
        super.bindData(banners)
        // Hiding both slots first clears what a recycled holder showed, so a shorter list never
        // leaves an old banner visible.
        containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_one).visibility = View.GONE
        containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_two).visibility = View.GONE
        adjustParams()

        val context = itemView.context
        if (!banners.isEmpty()) {
            containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_one).visibility = View.VISIBLE
            ImageUtils.displayFrescoImage(containerView.findViewById(R.id.sns_popular_banner_one), banners[0].bannerImg, false, R.color.white, null, 3)
            containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_one).setOnClickListener { v ->
                if (mRecyclerItemViewClickListener != null) {
                    addBannerClickStat(banners[0])
                    UriRouter.openUrl(context, banners[0].jumpAddress)
                }
            }
        }
        // Items past the second are never shown.
        if (banners.size > 1) {
            containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_two).visibility = View.VISIBLE
            ImageUtils.displayFrescoImage(containerView.findViewById(R.id.sns_popular_banner_two), banners[1].bannerImg, false, R.color.white, null, 3)
            containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_two).setOnClickListener { v ->
                if (mRecyclerItemViewClickListener != null) {
                    addBannerClickStat(banners[1])
                    UriRouter.openUrl(context, banners[1].jumpAddress)
                }
            }
        }
    }

    private fun adjustParams() {
        val view = itemView
        val screenWidth = ScreenUtils.getScreenWidth()

        // One banner uses a 359:88 ratio at screen width minus 20dp, and two use 176:88 each at
        // half the screen minus 15dp; any other size leaves the heights as they are.
        if (data.size == 1) {
            adjustParams(containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_one),
                    359, 88, screenWidth - ScreenUtils.dp2px(view.context, 20f))
        } else if (data.size == 2) {
            // Half the screen width, one slot for each of the two banners.
            val halfScreenWidth = screenWidth / 2
            adjustParams(containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_one),
                    176, 88, halfScreenWidth - ScreenUtils.dp2px(view.context, 15f))
            adjustParams(containerView.findViewById<FrescoImageView>(R.id.sns_popular_banner_two),
                    176, 88, halfScreenWidth - ScreenUtils.dp2px(view.context, 15f))
        }
    }

    /**
     * The passed width is used only while the view still measures 0, as before layout. On a 1080px
     * screen with 60px of margin, one banner gets 1020*88/359 = 250. Two banners get 495*88/176 =
     * 247, after integer truncation.
     */
    private fun adjustParams(img: View, itemImgWidth: Int, itemImgHeight: Int, screenWidth: Int) {
        val params = img.layoutParams
        var width = img.width
        if (width == 0) {
            width = screenWidth
        }
        params.height = width * itemImgHeight / itemImgWidth
    }

    private fun addBannerClickStat(data: ApiBanner) {}
}
