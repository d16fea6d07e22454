package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.index.model.ApiNoteAdv

class NoteAdsViewHolder(parent: ViewGroup) : BaseViewHolder<ApiNoteAdv>(parent, R.layout.sns_note_adv_item) {

    override fun bindData(data: ApiNoteAdv) {
        super.bindData(data)
        adjustParams(data.imgWidth, data.imgHeight)

        val imgUrl = data.imgUrl
        val img = containerView.findViewById<FrescoImageView>(R.id.sns_note_adv_item_img)

        ImageUtils.displayImageWithFlag(img, imgUrl, false, R.color.white)
    }

    override fun onItemViewClick(item: ApiNoteAdv?) {
        super.onItemViewClick(item)

        // The listener is cast to SnsDetailView, so any listener set here has to implement it
        // or the click throws.
        if (mRecyclerItemViewClickListener != null) {
            (mRecyclerItemViewClickListener as SnsDetailView).onNoteAdvClick(item)
        }
    }

    private fun adjustParams(imgWidth: Int, imgHeight: Int) {
        val view = itemView
        val img = containerView.findViewById<FrescoImageView>(R.id.sns_note_adv_item_img)
        val params = img.layoutParams
        var width = containerView.findViewById<FrescoImageView>(R.id.sns_note_adv_item_img).width
        val screenWidth = ScreenUtils.getScreenWidth()
        // Before the first layout pass the view reports width 0, so the screen width stands in for
        // it.
        if (width == 0) {
            width = screenWidth
        }
        // Height keeps the image's aspect ratio at the current width; e.g. width 1080, image
        // 750x1000 gives 1080*1000/750 = 1440. Integer division truncates, and an imgWidth of 0
        // leaves the height as it is.
        if (imgWidth != 0) {
            params.height = width * imgHeight / imgWidth
        }
    }
}
