/*
 * Screen for composing a post from text plus either photos or one video, with up to ten related
 * products picked in a three-page tab pager. Picked media arrives as sticky EventBus events.
 * onStart reads them directly, and while registered they are delivered to the onEvent overloads,
 * which switch the visible list and enable the share button. submitPublish hands the text and
 * media to publishPresenter, and the progress callbacks post their UI work through TaskRunner.
 * selectedProducts is shared with the pager fragments, and each change refreshes every fragment
 * and the counter text. onPostInit must build the header, pickers, presenter and tabs before any
 * of these can act.
 */
package club.daltelio.ui.sns.publish

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.ext.setModuleId
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.annotation.Route
import club.daltelio.check.BitmapInfoListHolder
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.like.LikeToast
import club.daltelio.ui.sns.publish.adapter.PublishPagerAdapter
import club.daltelio.ui.sns.publish.dialog.LoadingDialog
import club.daltelio.ui.sns.publish.dialog.PreviewDialog
import club.daltelio.ui.sns.publish.picker.PhotoPicker
import club.daltelio.ui.sns.publish.picker.PhotoPickerView
import club.daltelio.ui.sns.publish.picker.PublishCallback
import club.daltelio.ui.sns.publish.picker.PublishPresenter
import club.daltelio.ui.sns.publish.picker.VideoPicker
import club.daltelio.ui.sns.publish.picker.VideoPickerView
import club.daltelio.ui.sns.publish.model.PublishSettings
import club.daltelio.ui.sns.publish.view.PublishView
import club.daltelio.ui.sns.publish.view.RelatedProductPresenter
import club.daltelio.ui.video.item.VideoItem
import club.daltelio.widget.CustomTitleLinearLayout

import com.blankj.utilcode.util.KeyboardUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventId(eventCode = 28)
@Route(paths = ["/publish"])
class PublishActivity : BaseActivity(), PublishView, RelatedProductPresenter {

    /**
     * When true, selectInitialTab makes the current pager fragment refresh with true once the
     * initial tab has been chosen.
     */
    private var pendingTipShow: Boolean = false
    private var isSubmitting = false;

    /**
     * The two pickers and the presenter stay null until initPresenters runs in onPostInit, so
     * every use goes through a safe call and does nothing before then.
     */
    private var photoPicker: PhotoPicker? = null;
    private var videoPicker: VideoPicker? = null;
    private var publishPresenter: PublishCallback? = null;

    /**
     * Assigned in onPostInit before setupTabs, because selectInitialTab compares it against three
     * prompt strings to pick the starting page.
     */
    private var prompt: String? = null

    private var pagerAdapter: PublishPagerAdapter? = null;
    /**
     * One dialog instance for the screen's lifetime: showEmpty shows it, hideProgress switches it
     * to an error, and showProgress dismisses it.
     */
    private val productSelector = LoadingDialog()


    override fun getPageName(): String {
        return "publish"
    }

    private fun bindAddMediaSource() {
        findViewById<LinearLayout>(R.id.add_media_source).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            EventTracker.trackEvent(it, 1, this)
            showAddMediaDialog()
        }
    }

    /**
     * Item index 0 opens the photo picker, and any other index (here only 1) opens the video
     * picker.
     */
    private fun showAddMediaDialog() {
        val dialog = AlertDialog.Builder(this)
                .setItems(arrayOf(getString(R.string.add_photo), getString(R.string.add_video)), { dialogInterface: DialogInterface?, i: Int ->
                    when (i) {
                        0 -> launchPhotoPicker()
                        else -> launchVideoPicker()
                    }
                }).create()
        dialog.show()
    }

    private fun launchPhotoPicker() {
        Router.open(this, DeepLinks.albumUrl(9))
    }

    private fun launchVideoPicker() {
        Router.open(this, DeepLinks.selectVideoUrl());
    }


    /**
     * The media entry and both media lists share one module id, and the tab strip and the pager
     * share another.
     */
    override fun onInitViews() {
        super.onInitViews()
        findViewById<CustomTitleLinearLayout>(R.id.header).setModuleId(1)
        findViewById<LinearLayout>(R.id.add_media_source).setModuleId(2)
        findViewById<RecyclerView>(R.id.photo_recycler_view).setModuleId(2)
        findViewById<RecyclerView>(R.id.video_recycler_view).setModuleId(2)
        findViewById<TabLayout>(R.id.sns_publish_tab_layout).setModuleId(3)
        findViewById<ViewPager>(R.id.sns_publish_view_pager).setModuleId(3)
    }

    /**
     * The right slot is inflated from the share button layout, and its click submits. Both buttons
     * hide the keyboard first.
     */
    private fun setupHeader() {
        findViewById<CustomTitleLinearLayout>(R.id.header).setRightView(R.layout.publish_share_btn)
        findViewById<CustomTitleLinearLayout>(R.id.header).setRightVisible(true)
        findViewById<CustomTitleLinearLayout>(R.id.header).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                KeyboardUtils.hideSoftInput(this@PublishActivity)
                finish()
            }

            override fun onRightClicked() {
                EventTracker.trackEvent(findViewById(R.id.header), 1, this@PublishActivity)
                KeyboardUtils.hideSoftInput(this@PublishActivity)
                submitPublish()
            }
        })
    }

    /**
     * Cancels the presenter on every finish, whether the user backs out mid-publish or
     * showProgress finishes after success. The presenter can still be null if finish runs before
     * initPresenters.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.base_slide_no_change, R.anim.base_slide_to_bottom);
        publishPresenter?.cancel()
    }

    /**
     * Each picker receives the activity as context and as callback, together with the RecyclerView
     * it fills.
     */
    private fun initPresenters() {
        photoPicker = PhotoPickerView(this, findViewById(R.id.photo_recycler_view), this);
        videoPicker = VideoPickerView(this, findViewById(R.id.video_recycler_view), this);
        publishPresenter = PublishPresenter(this, this);
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sns_publish
    }

    private fun submitPublish() {
        // Only one publish runs at a time: the share button must be selected (updateSelectState
        // sets that once media is picked) and no earlier submit may still be running. isSubmitting
        // goes back to false in showProgress or hideProgress, or here when there is nothing to publish.
        if (!findViewById<TextView>(R.id.share_btn).isSelected || isSubmitting) {
            return;
        }
        isSubmitting = true;
        val text = findViewById<EditText>(R.id.edit_text).text
        val photos = photoPicker?.getPhotos();
        // Photos take priority. The video is used only when the photo list is null or empty. If
        // neither is present, isSubmitting is cleared so a later tap can submit.
        if (photos != null && !photos.isEmpty()) {
            // toMutableList builds a new list, so the presenter gets its own copy rather than the
            // picker's list.
            publishPresenter?.publishPhotos(photos.toMutableList(), text.toString())
        } else {
            val video = videoPicker?.getVideo()
            if (video != null) {
                publishPresenter?.publishVideo(video, text.toString())
            } else {
                isSubmitting = false;
            }
        }
    }

    /**
     * Public JvmField so the router binder can assign it from a Bundle. An empty value leaves the
     * header's default title.
     */
    @JvmField
    var title: String = ""

    /**
     * Returned unchanged as pageTag.
     */
    @JvmField
    var from: String = ""

    /**
     * Order matters: prompt must be set before setupTabs, because setupTabs ends in
     * selectInitialTab, which reads it.
     */
    override fun onPostInit() {
        statistic.onRenderStart()
        if (title.length > 0) {
            findViewById<CustomTitleLinearLayout>(R.id.header).setTitleCenter(title);
        }
        setupHeader()
        bindAddMediaSource()
        initPresenters()
        setupTitleLimit()
        prompt = resources.getString(R.string.menu_cart)
        setupTabs()
    }

    /**
     * With offscreenPageLimit 3, all three pages stay alive. Custom tab views are set for
     * positions 0 to 2, and getTabAt returns null for any tab that does not exist. The listener
     * shows or hides each tab's select_border. Tracking gets the position plus one, so the second
     * tab reports 2, or 1 if the tab is null.
     */
    private fun setupTabs() {
        pagerAdapter = PublishPagerAdapter(this, supportFragmentManager)
        pagerAdapter?.mIPublishFragmentInterface = this
        findViewById<ViewPager>(R.id.sns_publish_view_pager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.sns_publish_view_pager).offscreenPageLimit = 3
        findViewById<TabLayout>(R.id.sns_publish_tab_layout).setupWithViewPager(findViewById(R.id.sns_publish_view_pager))
        for (position in 0..2) {
            findViewById<TabLayout>(R.id.sns_publish_tab_layout).getTabAt(position)?.setCustomView(R.layout.view_sns_custom_tab)
        }
        findViewById<TabLayout>(R.id.sns_publish_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
                KeyboardUtils.hideSoftInput(this@PublishActivity)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.GONE
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                EventTracker.trackEvent(findViewById<ViewPager>(R.id.sns_publish_view_pager), (tab?.position ?: 0) + 1, this@PublishActivity)
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
            }
        })
        selectInitialTab()
    }

    override fun onResume() {
        super.onResume()
        registerPreDrawListener()
    }

    /**
     * Worked cases: the paid-orders prompt selects page 1 but sets the border on child 0; shopping
     * cart selects page 1 with child 1; favorite selects page 2 with child 2; anything else
     * selects page 0 with child 0. The border lookup uses getChildAt on the TabLayout, not
     * getTabAt.
     */
    private fun selectInitialTab() {
        var idx = 0;
        when (prompt) {
            resources.getString(R.string.paid_orders_prompt) -> {
                findViewById<ViewPager>(R.id.sns_publish_view_pager).currentItem = 1
                idx = 0;
            }
            resources.getString(R.string.shopping_cart_prompt) -> {
                findViewById<ViewPager>(R.id.sns_publish_view_pager).currentItem = 1
                idx = 1;
            }
            resources.getString(R.string.favorite_prompt) -> {
                findViewById<ViewPager>(R.id.sns_publish_view_pager).currentItem = 2
                idx = 2;
            }
            else -> {
                findViewById<ViewPager>(R.id.sns_publish_view_pager).currentItem = 0
                idx = 0;
            }
        }
        findViewById<TabLayout>(R.id.sns_publish_tab_layout)?.getChildAt(idx)?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE

        if (pendingTipShow) {
            pagerAdapter?.currentFragment?.refresh(true)
        }
    }

    /**
     * Caps the text at 2100 characters. For example, pasting to reach 2150 keeps the first 2100
     * and puts the cursor at the end. The setText call fires afterTextChanged again, but at length
     * 2100 the check fails, so it does not loop.
     */
    private fun setupTitleLimit() {
        findViewById<EditText>(R.id.edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val sequnce = p0.toString()
                if (sequnce.length > 2100) {
                    findViewById<EditText>(R.id.edit_text).setText(sequnce.subSequence(0, 2100))
                    findViewById<EditText>(R.id.edit_text).setSelection(2100)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    /**
     * Kept in selection order. Each product's selectIndex holds its 1-based position in this list.
     */
    private val selectedProducts = ArrayList<ApiSimpleProduct>()

    /**
     * True once 10 or more products are selected, which matches the "/10" shown in the counter.
     */
    override fun hasSelection(): Boolean {
        return selectedProducts.size >= 10
    }

    /**
     * Removes the product and renumbers the rest. For example, A=1, B=2, C=3 with B removed gives
     * A=1, C=2 and B=-1. If the product is absent, the list is unchanged but its index still
     * becomes -1.
     */
    override fun showProduct(product: ApiSimpleProduct) {
        selectedProducts.remove(product)
        product.selectIndex = -1
        selectedProducts.forEachIndexed { index, item ->
            item.selectIndex = index + 1
        }
        refreshProductCount()
    }

    /**
     * Appends with no duplicate check, so toggling the same product twice stores it twice with two
     * different indexes.
     */
    override fun onProductToggled(product: ApiSimpleProduct) {
        selectedProducts.add(product)
        product.selectIndex = selectedProducts.size
        refreshProductCount()
    }

    /**
     * Every fragment refreshes with false. The counter shows the count over 10, for example
     * "3/10".
     */
    private fun refreshProductCount() {
        pagerAdapter?.fragments?.let {
            it.forEach {
                it.refresh(false);
            }
        }
        findViewById<TextView>(R.id.sns_publish_txt_related_pruduct).text = selectedProducts.size.toString() + "/" + 10;
    }

    /**
     * A null event is ignored, so checkStickyEvents can pass a missing sticky. Removing the sticky
     * means the same photo set is applied only once across restarts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BitmapInfoListHolder?) {
        event?.let {
            updateSelectState(true, false);
            EventBus.getDefault().removeStickyEvent(BitmapInfoListHolder::class.java);
            photoPicker?.setPhotos(event.bitmaps);
            photoPicker?.scrollToLatest()
        }
    }

    /**
     * Shows only the video list. Photos already held by photoPicker are not cleared here, and
     * submitPublish still prefers them when the list is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: VideoItem?) {
        item?.let {
            updateSelectState(false, true);
            EventBus.getDefault().removeStickyEvent(VideoItem::class.java);
            videoPicker?.setVideo(item.videoInfo)
        }

    }

    /**
     * This sticky is never removed, so it is applied again at every onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(settings: PublishSettings?) {
        settings?.let {
            findViewById<TextView>(R.id.sns_publish_txt_related_pruduct).text = it.limit.toString() + "/" + 10;
        }

    }

    /**
     * 预览当前选中的视频
     */
    override fun refreshList() {
        val video = videoPicker?.getVideo();
        if (video != null) {
            PreviewDialog().show(this, video)
        }

    }


    /**
     * If either flag is true, the add area is hidden and the share button is selected, which
     * submitPublish requires. If both are false, the add area returns and submitting is blocked.
     */
    override fun updateSelectState(showPhotos: Boolean, balanceshowVideo: Boolean) {
        findViewById<RecyclerView>(R.id.photo_recycler_view).visibility = if (showPhotos) View.VISIBLE else View.GONE;
        findViewById<RecyclerView>(R.id.video_recycler_view).visibility = if (balanceshowVideo) View.VISIBLE else View.GONE;
        findViewById<LinearLayout>(R.id.add_media_source).visibility = if (showPhotos || balanceshowVideo) View.GONE else View.VISIBLE;
        findViewById<TextView>(R.id.share_btn).isSelected = showPhotos || balanceshowVideo

    }

    /**
     * The subscribers are not declared sticky, so registering does not replay stickies.
     * checkStickyEvents reads them directly first so that media picked while stopped is applied.
     */
    override fun onStart() {
        super.onStart()
        checkStickyEvents()
        registerEventBus()
    }

    override fun onStop() {
        super.onStop()
        unregisterEventBus()
    }

    private fun checkStickyEvents() {
        onEvent(EventBus.getDefault().getStickyEvent(BitmapInfoListHolder::class.java));
        onEvent(EventBus.getDefault().getStickyEvent(VideoItem::class.java));
        onEvent(EventBus.getDefault().getStickyEvent(PublishSettings::class.java));
    }

    /**
     * Returns the ids of the selected products in selection order. It returns an empty list when
     * nothing is selected.
     */
    override fun applyStatusBarStyle(): List<Int> {
        val results = mutableListOf<Int>()
        selectedProducts.forEach {
            results.add(it.id)
        }
        return results
    }

    /**
     * Clears the submit guard, then on the posted task sets RESULT_OK, finishes, dismisses the
     * dialog and shows the like toast with 3.
     */
    override fun showProgress() {
        isSubmitting = false;
        TaskRunner.post(object : Runnable {
            override fun run() {
                setResult(Activity.RESULT_OK)
                finish()
                productSelector.dismiss()
                LikeToast.showLikeToast(3)
            }
        })
    }

    /**
     * Clears the submit guard so the share button can be tapped again, and puts the dialog into
     * its error state.
     */
    override fun hideProgress() {
        isSubmitting = false;
        TaskRunner.post(object : Runnable {
            override fun run() {
                productSelector.showError(this@PublishActivity)
            }
        })
    }

    /**
     * Only shows the dialog and leaves isSubmitting unchanged.
     */
    override fun showEmpty() {
        TaskRunner.post(object : Runnable {
            override fun run() {
                productSelector.show(this@PublishActivity)
            }
        })
    }

    /**
     * Passes the value straight to the video picker on the posted task, and does nothing if the
     * picker is not yet built.
     */
    override fun setContentWithStatusBar(statusBarHeight: Int) {
        TaskRunner.post(object : Runnable {
            override fun run() {
                videoPicker?.setSelectedIndex(statusBarHeight)
            }
        })
    }

    override val pageTag: String get() {
        return from;
    }

    companion object
}
