/*
 * Full-screen photo viewer: an encoded, comma-separated list of image URLs from the intent extras
 * becomes the pages of a pager with a dot indicator, and the activity finishes if no URL remains.
 * onImageStatusChanged stores a status per position, and page selection shows or hides the
 * progress bar from those stored values. readIntentExtras must run before onPostInit, because the
 * adapter is fed from imageList.
 */
package club.daltelio.ui.viewphotos

import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.ProgressBar

import butterknife.BindView

import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.UriEncodeUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.viewphotos.adapter.PhotoPagerAdapter
import club.daltelio.widget.CustomTitleLinearLayout

import me.relex.circleindicator.CircleIndicator

@Route(paths = arrayOf("/view_photos"))
class ViewPhotosActivity : BaseActivity(), ViewPhotosContract.ImageStatusListener {

    @BindView(R.id.view_photo)
    lateinit var mViewPager: MultiTouchViewPager
    @BindView(R.id.indicator)
    lateinit var mIndicator: CircleIndicator

    /**
     * Filled from the "images" extra by the router binder; it stays encoded until parseImages
     * decodes it.
     */
    @JvmField
    var imageUrls: String? = null

    @JvmField
    var startIndex: Int = 0

    @JvmField
    var pageTitle: String = ""

    private val imageList = ArrayList<String>()

    /**
     * Status last reported for each page position; a missing key means nothing has been reported
     * for that page yet.
     */
    private val imageStatusList = SparseArray<Boolean>()

    @BindView(R.id.title_layout)
    lateinit var mTitleLayout: CustomTitleLinearLayout

    override fun getLayoutId(): Int = R.layout.activity_view_photos

    override fun readIntentExtras() {
        super.readIntentExtras()
        parseImages()
    }

    private fun parseImages() {
        if (!TextUtils.isEmpty(imageUrls)) {
            // Empty pieces are dropped: a decoded "a.jpg,,b.jpg," yields two entries.
            val list = UriEncodeUtils.decode(imageUrls).split(",")

            for(i in list) {
                if(!TextUtils.isEmpty(i)) {
                    imageList.add(i)
                }
            }
        }

        if(imageList.isEmpty()) {
            finish()
        }
    }

    override fun setStatusBarTextWhite() {
        StatusBarUtils.setStatusBarColor(this, StatusBarUtils.StatusBarStyle.BLACK, false, false)
    }

    override fun onPostInit() {
        val adapter = PhotoPagerAdapter(this)
        adapter.setUrls(imageList)
        mViewPager.adapter = adapter
        mIndicator.setViewPager(mViewPager)
        adapter.notifyDataSetChanged()
        // Index 0 is already the pager's default, and an out-of-range index is ignored; for
        // example, 5 with three images stays on page 0.
        if (startIndex > 0 && startIndex < imageList.size) {
            mViewPager.currentItem = startIndex
        }
        applyStatusBarStyle()
        showProgress()
        mViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // A status of true hides the bar and false shows it; a page with no report yet
                // also shows it.
                if (imageStatusList.indexOfKey(position) > -1) {
                    val stillLoading = imageStatusList.get(position)
                    if (stillLoading)
                        hideProgress()
                    else
                        showProgress()
                } else {
                    showProgress()
                }

            }

        })
    }

    private fun applyStatusBarStyle() {
        mTitleLayout.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                finish()
            }
        })

        if(pageTitle.isNotEmpty()) {
            mTitleLayout.setTitleCenter(pageTitle)
        }
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progress).animate()
    }

    private fun hideProgress() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    /**
     * Hides the bar for the visible page whatever the status value is; other positions are only
     * recorded and take effect when they are selected.
     */
    override fun onImageStatusChanged(position: Int, status: Boolean) {
        imageStatusList.put(position, status)
        if (mViewPager.currentItem == position) {
            hideProgress()
        }
    }
}
