/*
 * Shows a two-pane category browser: a vertical list of top-level categories and a grid of
 * sub-categories, optionally topped by a banner. The presenter from createPresenter reports back
 * through showFirstCategories, showCategoryData and showError. Tapping a top-level row asks the
 * presenter to loadSubCategories for that id. showCategoryData flattens second-level categories
 * and any pre-expanded children into one list, which the grid adapter, the span-size lookup and
 * the field subCategories all share, and the sub-category click listener expands or collapses
 * children by editing that list in place. Clicks on leaf items, the banner and the search bar open
 * URLs or deep links and record events through EventTracker.
 */
package club.daltelio.ui.categories

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import club.daltelio.R
import club.daltelio.baselibrary.ext.dip
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.baselibrary.widget.recyclerview.HeaderAndFooterWrapper
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.system.UriRouter
import club.daltelio.ui.categories.adapter.CategoryAdapter
import club.daltelio.ui.categories.adapter.MainFilterListAdapter
import club.daltelio.ui.categories.adapter.MainFilterListViewHolder
import club.daltelio.ui.categories.presenter.FirstCategoryPresenter
import club.daltelio.ui.categories.model.FirstCategory
import club.daltelio.ui.home.model.CategoryData
import club.daltelio.ui.home.model.SubCategory
import club.daltelio.ui.main.model.SearchHintModel

import kotlinx.android.synthetic.main.frament_categories.*

import org.json.JSONObject

import java.util.Hashtable

@EventId(eventCode = 2)
class CategoriesFragment : BaseMvpFragment2<CategoriesContract.SubCategoryPresenter>(), CategoriesContract.FirstCategoryView {

    /**
     * Flat list shown in the sub-category grid: each second-level entry, followed by its children
     * while they are expanded. It stays null until the first showCategoryData.
     */
    private var subCategories: ArrayList<SubCategory>? = null
    /**
     * Assigned in loadSearchHint on every onResume, and read by the search-bar click event.
     */
    private lateinit var searchEditHint: String
    /**
     * Id of the current top-level category. It defaults to the first item in showFirstCategories,
     * follows each tap, and is added to leaf-click tracking data.
     */
    private var firstCategoryId: Long? = null
    /**
     * The adapter actually set on rv_sub_category, either the CategoryAdapter alone or a
     * HeaderAndFooterWrapper around it when a banner exists, so expand and collapse notify
     * positions that count the header.
     */
    private var adapter: RecyclerView.Adapter<*>? = null
    /**
     * Holds the latest CategoryData as a one-element list; showError uses it only to tell whether
     * anything has loaded yet.
     */
    private var categoryDataList: List<CategoryData>? = null

    /**
     * Index of the highlighted top-level row, copied into the static
     * MainFilterListViewHolder.selectedPosition so every holder can compare against it.
     */
    private var selectedPosition = 0

    private val categoryAdapter = MainFilterListAdapter()

    private val mainCategoryClickListener = object : OnItemViewClickListener<FirstCategory> {
        override fun onItemViewClick(category: FirstCategory?, itemView: View?, position: Int) {
            selectCategory(category, itemView, position)
        }

        private fun selectCategory(category: FirstCategory?, itemView: View?, position: Int) {
            // Records the tapped row, moves the highlight, redraws the whole top-level list and
            // then loads that category's children, falling back to id 0 when the id is null.
            val eventValues = Hashtable<String, Any>()
            eventValues["catid"] = category?.id!!
            firstCategoryId = category?.id
            EventTracker.trackEvent(rv_main_category, position + 1, this@CategoriesFragment, eventValues, 2)
            selectedPosition = position
            // The highlight lives in a static field on the view holder, so it must be set before
            // notifyDataSetChanged rebinds the rows.
            MainFilterListViewHolder.selectedPosition = selectedPosition
            categoryAdapter.notifyDataSetChanged()
            presenter.loadSubCategories(category?.id ?: 0)
        }

    }

    private val subCategoryClickListener = object : OnItemViewClickListener<Any> {
        override fun onItemViewClick(data: Any?, itemView: View?, position: Int) {
            val category = data as SubCategory
            // Second-level entries with children toggle them inline, and second-level entries
            // without children open their redirectUrl. Entries that are not second-level are
            // children and always open their redirectUrl.
            if (category.isSecondCategory) {
                val thirdCategories = category.thirdCategories
                if (ListUtils.isEmpty(thirdCategories)) {
                    val eventValues = Hashtable<String, Any>()
                    eventValues["catid"] = category.id
                    val extraJson = JSONObject()
                    extraJson.put("firstCategoryId", firstCategoryId)
                    EventTracker.trackClick(1, this@CategoriesFragment, eventValues, 4)
                    UriRouter.openUrl(attachedContext, category.redirectUrl)
                } else {
                    if (this@CategoriesFragment.adapter != null) {
                        val realPosition: Int
                        val previousTotalSize: Int?
                        // 0: third categories collapsed, 1: third categories expanded
                        when (category.displayStatus) {
                            0 -> {
                                category.displayStatus = 1
                                // header views of the wrapper are not part of the data list
                                realPosition = if (this@CategoriesFragment.adapter is HeaderAndFooterWrapper)
                                    position + 1 - (this@CategoriesFragment.adapter as HeaderAndFooterWrapper).headerCount
                                else position + 1
                                previousTotalSize = this@CategoriesFragment.adapter?.itemCount
                                if (subCategories != null) {
                                    subCategories!!.addAll(realPosition, thirdCategories!!)
                                }
                                // The notification uses the adapter position, not the data index,
                                // because the wrapper's positions include the header.
                                this@CategoriesFragment.adapter!!.notifyItemRangeInserted(position + 1, thirdCategories!!.size)
                                // When the clicked entry was the last row, the grid scrolls one
                                // row further so the newly inserted children come into view.
                                if (previousTotalSize != null && position == previousTotalSize - 1) {
                                    rv_sub_category.scrollToPosition(position + 1)
                                }
                            }

                            1 -> {
                                category.displayStatus = 0
                                if (subCategories != null) {
                                    // Removes every element equal to one of the children, which
                                    // collapses the block that follows the clicked entry.
                                    subCategories!!.removeAll(thirdCategories!!)
                                }
                                this@CategoriesFragment.adapter!!.notifyItemRangeRemoved(position + 1, thirdCategories!!.size)
                            }
                        }
                        // Rebinds the clicked row so it can show its new displayStatus.
                        this@CategoriesFragment.adapter!!.notifyItemChanged(position)
                    }
                }
            } else {  //从二级分类进入三级分类页
                // Child clicks record both the parent id, set in showCategoryData, and the current
                // top-level id under "info".
                val eventValues = Hashtable<String, Any>()
                eventValues["catid"] = category.id
                val extraJson = JSONObject()
                extraJson.put("secondCategoryId", category.superCategoryId)
                extraJson.put("firstCategoryId", firstCategoryId)
                eventValues["info"] = extraJson

                EventTracker.trackClick(1, this@CategoriesFragment, eventValues, 5)

                UriRouter.openUrl(attachedContext, category.redirectUrl)
            }
        }
    }

    override fun createPresenter(): CategoriesContract.CategoryLoadView {
        return FirstCategoryPresenter(this)
    }

    override fun isTrackingEnabled(): Boolean {
        return false
    }

    override fun initTrace() {
        super.initTrace()
        ly_search!!.setTag(R.id.module_id, 1)
    }

    override fun onPreActivityCreated() {
        super.onPreActivityCreated()
    }

    override fun getLayoutId(): Int {
        return R.layout.frament_categories
    }

    override fun initData() {
        val flm = LinearLayoutManager(activity)
        rv_main_category?.layoutManager = flm
        categoryAdapter.setOnItemViewClickListener(mainCategoryClickListener)
        rv_main_category.adapter = categoryAdapter

        // With no item animator, inserts, removals and row changes from expand and collapse appear
        // at once, without animation.
        rv_sub_category.itemAnimator = null

        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        loadSearchHint()
    }

    private fun loadSearchHint() {
        // Reads the stored search-hint JSON and falls back to the search_prompt string when it has
        // no title. It records an impression on every resume.
        val searchHintJson = AppPrefs.getInstance().searchHintWordData
        val searchHintModel = JsonUtils.getInstance().fromJsonClass(searchHintJson, SearchHintModel::class.java)
        val searchHintTitle = searchHintModel?.title
        searchEditHint = if (StringUtils.isEmpty(searchHintTitle)) {
            resources.getString(R.string.search_prompt)
        } else {
            searchHintTitle ?: ""
        }

        val eventValues = Hashtable<String, Any>()
        eventValues["q"] = searchEditHint
        EventTracker.trackEvent(view, 1, this, eventValues, 1, "impression", false)

        // The text view is updated only when it exists and the hint is non-empty.
        if (StringUtils.isNotEmpty(searchEditHint) && txt_search_hint != null) {
            txt_search_hint?.text = searchEditHint
        }
    }

    private fun bindClickListeners() {
        ly_search.setOnClickListener {
            val eventValues = Hashtable<String, Any>()
            eventValues["q"] = searchEditHint
            EventTracker.trackEvent(view, 1, this@CategoriesFragment, eventValues, 1)
            Router.open(attachedContext, DeepLinks.mainUrl())
        }

        txt_reloading.setOnClickListener {
            // The reload button re-runs initListeners, which calls showEmpty on the presenter
            // through a cast to CategoryLoadView.
            initListeners()
        }
    }

    override fun initListeners() {
        super.initListeners()
        (presenter as CategoriesContract.CategoryLoadView).showEmpty()
    }

    override fun onReload() {
        // Shows the loading indicator only when it exists and is currently hidden; onPageLoaded
        // does the reverse.
        if (categories_loading != null && categories_loading.visibility == View.GONE) {
            categories_loading.visibility = View.VISIBLE
        }
    }

    override fun onPageLoaded() {
        if (categories_loading != null && categories_loading.visibility == View.VISIBLE) {
            categories_loading.visibility = View.GONE
        }
    }

    override fun showCategoryData(data: CategoryData?) {
        // Nothing is shown when the data or its subCategories list is null, so previously loaded
        // content stays in place.
        data ?: return
        data.subCategories ?: return
        categoryDataList = listOf(data)

        showCategoriesList()
        onPageLoaded()

        // The same list object is stored in subCategories, passed to CategoryAdapter and captured
        // by the span-size lookup, so the click listener's in-place inserts and removals are seen
        // by all three.
        val subCategoryList = ArrayList<SubCategory>().apply {
            subCategories = this
        }
        for (category in data.subCategories) {
            subCategoryList.add(category)
            val childCategories = category.thirdCategories
            if (ListUtils.isNotEmpty(childCategories)) {
                childCategories?.forEach {
                    // Each child gets its parent's id, converted with toInt, so that child clicks
                    // can report which second-level category they came from.
                    it.superCategoryId = category.id.toInt()
                }
                // Only children of entries flagged isExpanded start out visible.
                if (category.isExpanded) {
                    subCategoryList.addAll(childCategories!!)
                }
            }
        }
        setupSpanSizeLookup(subCategoryList)
        val subCategoryAdapter = CategoryAdapter(subCategoryList)
        subCategoryAdapter.setOnItemViewClickListener(subCategoryClickListener)

        val bannerView = createBannerView(data)
        // When a banner is present it becomes the wrapper's header, which shifts every data item
        // down one adapter position.
        adapter = if (bannerView != null) HeaderAndFooterWrapper(subCategoryAdapter).addHeaderView(bannerView) else subCategoryAdapter
        rv_sub_category.adapter = adapter
    }

    private fun createBannerView(data: CategoryData): FrescoImageView? {
        val bannerImageUrl = data.bannerImageUrl
        // Without a banner image URL no header is added.
        if (TextUtils.isEmpty(bannerImageUrl)) {
            return null
        }
        val bannerView = FrescoImageView(attachedContext)
        // The width-to-height ratio is fixed, so a banner 1000 px wide is drawn 320 px tall.
        bannerView.setAspectRatio(3.125f)
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = dip(10)
        layoutParams.rightMargin = dip(10)
        layoutParams.topMargin = dip(10)
        layoutParams.bottomMargin = dip(5)
        bannerView.layoutParams = layoutParams
        bannerView.setOnClickListener {
            // The banner's redirect path is joined to the base URL when tapped.
            openAppUrl(data.bannerRedirectUrl!!)
        }
        ImageUtils.displayImage(bannerView, bannerImageUrl, R.drawable.lazy_load_750_240)
        return bannerView
    }

    private fun openAppUrl(url: String) {
        var url = url
        // Keeps every character of NetworkHelper.baseUrl except the last one and then appends url.
        // For a base of length n, characters 0 to n-2 are kept.
        url = StringBuilder().append(NetworkHelper.baseUrl.substring(0, NetworkHelper.baseUrl.length - 1)).append(url).toString()
        UriRouter.openUrl(attachedContext, url)
        val eventValues = Hashtable<String, Any>()
        eventValues["jump"] = url
        EventTracker.trackClick(1, this, eventValues, 3)
    }

    private fun setupSpanSizeLookup(list: ArrayList<SubCategory>) {
        // Creates a 3-span grid only when the recycler has no layout manager yet. On later calls
        // the existing manager is reused and only its lookup is replaced.
        var layoutManager = rv_sub_category.layoutManager
        if (layoutManager == null) {
            layoutManager = (GridLayoutManager(attachedContext, 3))
            rv_sub_category.layoutManager = layoutManager
        }

        val gridLayoutManager = layoutManager as GridLayoutManager
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                val spanSize: Int
                if (position < list.size) {
                    val subCategory = list[position]
                    // Second-level entries take a whole row, and children take one span each, so
                    // with 3 spans the children sit three to a row under their parent.
                    spanSize = if (subCategory.isSecondCategory) gridLayoutManager.spanCount else 1
                } else {
                    // Positions at or past the end of the list take a full row.
                    spanSize = gridLayoutManager.spanCount
                }
                return spanSize
            }
        }
    }

    override fun showFirstCategories(categories: List<FirstCategory>?) {
        // Sets the first top-level id as the default. The adapter is cleared before the new rows
        // are set, so they replace the old ones rather than adding to them.
        showCategoriesList()
        categories?.let {
            if (it.size > 0) {
                firstCategoryId = it[0].id
            }
            categoryAdapter.clear()
            categoryAdapter.setData(it)
        }
    }

    override fun showError(message: String) {
        // The toast always appears. The list is swapped for the error layout only when no category
        // data has ever loaded, so a failed refresh keeps the existing content on screen.
        ToastUtils.showToast(message)
        if (ListUtils.isEmpty(categoryDataList)) {
            ly_categories_list.visibility = View.GONE
            if (ly_error_load != null) {
                ly_error_load.visibility = View.VISIBLE
            }
        }
    }

    private fun showCategoriesList() {
        ly_categories_list?.visibility = View.VISIBLE
        ly_error_load?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
