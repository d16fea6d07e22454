/*
 * Binds one row of up to two notes, shown side by side as square thumbnails. Each bind first makes
 * both images invisible and hides both video badges. It then shows the first slot if the list is
 * not empty and the second if it holds more than one note; a missing slot is set to GONE.
 * setPhoneUI picks each note's picture and badge, and loadImage shows it. Taps on each card pass
 * the matching note to the click listener, cast to NoteListContent. From API 21 the cards are
 * clipped to a rounded outline.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.annotation.TargetApi
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import club.daltelio.R
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.view.NoteListContent

/**
 * 这一项有两个图片 [position_1, position_2]
 */
class SnsUserCenterListPhotoViewHolder(val parent: ViewGroup) : BaseViewHolder<List<SnsNote>>(
        parent, R.layout.sns_user_center_list_photo) {

  override fun bindData(data: List<SnsNote>) {
    // Every slot is reset before it is filled, because a recycled holder may still show the
    // previous row's images and badges.
    super.bindData(data)
    //将两个图片设置成正方形
    adjustPhotoSize(containerView.findViewById(R.id.sns_user_center_photo_one) as FrescoImageView)
    adjustPhotoSize(containerView.findViewById(R.id.sns_user_center_photo_two) as FrescoImageView)

    //先隐藏图片
    (containerView.findViewById(R.id.sns_user_center_photo_one) as FrescoImageView).visibility = View.INVISIBLE
    (containerView.findViewById(R.id.sns_user_center_photo_two) as FrescoImageView).visibility = View.INVISIBLE
    //隐藏视频标识
    (containerView.findViewById(R.id.sns_user_center_photo_one_video) as ImageView).visibility = View.GONE
    (containerView.findViewById(R.id.sns_user_center_photo_two_video) as ImageView).visibility = View.GONE

    // An empty list hides the first slot completely (GONE, not INVISIBLE).
    if (data.isNotEmpty()) {
      (containerView.findViewById(R.id.sns_user_center_photo_one) as FrescoImageView).visibility = View.VISIBLE
      //设置UI
      setPhoneUI(containerView.findViewById(R.id.sns_user_center_photo_one) as FrescoImageView,
              containerView.findViewById(R.id.sns_user_center_photo_one_video) as ImageView,
              data[0])

    } else {//没有数据就隐藏第一个
      (containerView.findViewById(R.id.sns_user_center_photo_one) as FrescoImageView).visibility = View.GONE
    }

    // A list with one note makes the second slot GONE, so the row shows a single thumbnail.
    if (data.size > 1) {
      (containerView.findViewById(R.id.sns_user_center_photo_two) as FrescoImageView).visibility = View.VISIBLE
      //设置UI
      setPhoneUI(containerView.findViewById(R.id.sns_user_center_photo_two) as FrescoImageView,
              containerView.findViewById(R.id.sns_user_center_photo_two_video) as ImageView,
              data[1])
    } else {//只有一个的话就隐藏第二个
      (containerView.findViewById(R.id.sns_user_center_photo_two) as FrescoImageView).visibility = View.GONE
    }

    //点击监听
    (containerView.findViewById(R.id.sns_user_center_photo_one_layout) as CardView).setOnClickListener {
      // The click listeners check the size of the list they captured, so a tap on an empty slot
      // does nothing.
      if (data.isNotEmpty()) clickPhone(data[0])
    }
    (containerView.findViewById(R.id.sns_user_center_photo_two_layout) as CardView).setOnClickListener {
      if (data.size > 1) clickPhone(data[1])
    }

    setOutlineProvider(containerView.findViewById(R.id.sns_user_center_photo_one_layout) as CardView)
    setOutlineProvider(containerView.findViewById(R.id.sns_user_center_photo_two_layout) as CardView)
  }

  /**
   * 设置CardView的抗锯齿
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private fun setOutlineProvider(view: View) {
    // Outline clipping needs API 21, so older devices keep the plain CardView drawing.
    if (Build.VERSION.SDK_INT >= 21) {
      // The corner radius is 2dp converted to pixels.
      val radius = ScreenUtils.dp2px(parent.context, 2f)
      val rect = Rect()
      // Without clipToOutline the outline would only affect the shadow, and the content would not
      // be cut to the rounded shape.
      view.clipToOutline = true
      view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
          // One Rect is reused for every getOutline call and takes the background's bounds; if
          // there is no view or background, it keeps its earlier or empty values.
          view?.background?.copyBounds(rect)
          // The rounded rect spans from (0, r) to (width − 2r, height − 2r); for a 300×300
          // background with r = 6 that is (0,6)–(288,288).
          outline?.setRoundRect(0,
                  radius,
                  rect.width() - radius * 2,
                  rect.height() - radius * 2, radius.toFloat())
        }
      }
    }
  }

  /**
   * 将图片资源设置成正方形
   */
  private fun adjustPhotoSize(frescoImageView: FrescoImageView) {
    // Only the height is changed, and it is set equal to the width to make the image square.
    val params = frescoImageView.layoutParams
    var width = frescoImageView.width
    // Before layout the width is 0, so half of (screen width − 30dp) is used; a 1080px screen at
    // 3x density gives (1080 − 90) / 2 = 495.
    if (width == 0) {//width未设置，就用默认值
      width = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(itemView.context, 30)) / 2
    }
    params.height = width
  }

  /**
   * 设置图片UI
   */
  private fun setPhoneUI(frescoImageView: FrescoImageView, videoSymbol: View, data: SnsNote) {
    // noteType 1 takes the first entry of relateImgs, if there is one, and hides the badge.
    // noteType 2 shows the badge and uses the video screenshot. Any other type leaves the badge
    // alone and loads an empty URL.
    var imageUrl: String? = ""
    if (data.noteType == 1) {//图片
      videoSymbol.visibility = View.GONE
      val relateImgs = data.relateImgs
      if (relateImgs != null && relateImgs.isNotEmpty()) {
        imageUrl = relateImgs[0]
      }
    } else if (data.noteType == 2) {//视频
      videoSymbol.visibility = View.VISIBLE
      // A type-2 note needs a non-null relateVideo; otherwise the !! throws here.
      imageUrl = data.relateVideo!!.screenshotUrl
    }
    // A null URL is passed on as an empty string.
    loadImage(frescoImageView, imageUrl ?: "", false, R.drawable.lazy_load)
  }

  /**
   * 加载图片
   */
  private fun loadImage(view: FrescoImageView,
                url: String?,
                isGif: Boolean,
                placeHolder: Int) {
    // Hands off to ImageUtils with the GIF flag off and lazy_load as the placeholder.
    ImageUtils.displayImageWithFlag(view, url, isGif, placeHolder)
  }

  /**
   * 点击事件
   */
  private fun clickPhone(data: SnsNote) {
    (mRecyclerItemViewClickListener as NoteListContent).onNoteUpdated(data)
  }
}
