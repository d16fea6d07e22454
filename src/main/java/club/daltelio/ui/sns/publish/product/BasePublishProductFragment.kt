/*
 * Shows a paged two-column grid of products the user can tick, with subclasses supplying the
 * loader and the empty-list text. Refresh, load-more, reload and the deferred first load set page
 * and then call requestData, which asks the loader for products. The loader answers through
 * setProducts, clearPhotos, showMessage or onPageLoaded, and each reads page to choose between
 * replacing and appending. Ticked products are kept in selectedProducts and mirrored to
 * publishCallback.
 */
package club.daltelio.ui.sns.publish.product

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener as RecyclerItemViewClickListener
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.publish.adapter.FavoriteFragment
import club.daltelio.ui.sns.publish.view.ProductSelectListener
import club.daltelio.ui.sns.publish.view.RelatedProductPresenter
import club.daltelio.ui.sns.publish.view.RelatedProductsView
import club.daltelio.ui.sns.publish.dataservice.RelatedLoaderProvider
import club.daltelio.ui.sns.publish.dataservice.RelatedProductLoader
import club.daltelio.ui.sns.publish.viewholders.PublishRelatedProductViewHolder
import kotlinx.android.synthetic.main.fragment_publish_related.*

abstract class BasePublishProductFragment : BaseFragment2(), RelatedLoaderProvider, RelatedProductsView {

    // Null until onViewCreated, so requestData does nothing before then.
    private var dataService: RelatedProductLoader? = null
    // Set when the first load is skipped because the fragment was hidden; onHiddenChanged then
    // loads once and clears it.
    private var needsRefresh = false
    // One-based; on page 1 results replace the list, on higher pages they are appended.
    private var page: Int = 1

    companion object {
        private var pageSize: Int = 20
    }

    private lateinit var mPublishRelatedProductAdapter: FavoriteFragment

    // 页面是否需要刷新
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a pending deferred load triggers a request here, so showing the fragment again
        // later does not reload it.
        if (!hidden && needsRefresh) {
            needsRefresh = false
            requestData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataService = getLoader()
    }

    override fun initData() {
        super.initData()

        val key = getKey()
        // An empty prompt from getKey falls back to the generic no-message text.
        fragment_publish_txt_no_data.text = if (StringUtils.isNotEmpty(key)) key else resources.getText(R.string.has_no_message)
        mPublishRelatedProductAdapter = FavoriteFragment(activity!!)
        mPublishRelatedProductAdapter.setOnItemViewClickListener(productClickListener as RecyclerItemViewClickListener<*>)
        val layoutManager = GridLayoutManager(activity, 2)
        mPublishRelatedProductAdapter.setSpanSizeLookup(layoutManager)
        fragment_publish_related_rvl.setLayoutManager(layoutManager)
        fragment_publish_related_rvl.setAdapter(mPublishRelatedProductAdapter)

        fragment_publish_related_rvl.setRefreshAction {
            page = 1
            requestData()
        }

        fragment_publish_related_rvl.setLoadMoreAction {
            page++
            requestData()
        }

        // the first load waits until the fragment is shown
        fragment_publish_related_rvl.post {
            // isShown is read inside the posted block, after the view has been laid out, rather
            // than during initData.
            if (isShown) {
                fragment_publish_related_rvl.showLoading()
                requestData()
            } else {
                needsRefresh = true
            }

        }

        network_error_btn_reload.setOnClickListener {
            // The error view appears only for a failed first page, so page is still 1 and this
            // retries that page.
            fragment_publish_related_rvl.showLoading()
            fragment_publish_error_load.visibility = View.GONE
            fragment_publish_related_rvl.visibility = View.VISIBLE
            requestData()
        }
    }

    fun refresh(reSet: Boolean) {
        if (reSet) {
            // The scroll cast holds for the GridLayoutManager set in initData because it extends
            // LinearLayoutManager; without reSet the current items are only redrawn.
            page = 1
            fragment_publish_related_rvl.showLoading()
            //滚动置顶
            (fragment_publish_related_rvl.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            requestData()
        } else {
            mPublishRelatedProductAdapter.notifyDataSetChanged()
        }
    }

    private val productClickListener: ProductSelectListener = object : ProductSelectListener {
        override fun isSelectionFull(): Boolean {
            // Without a callback the selection counts as full, so onProductSelected ignores every
            // tick.
            return publishCallback?.hasSelection() ?: true
        }

        override fun onProductSelected(apiSimpleProduct: ApiSimpleProduct) {
            if (!isSelectionFull()) {
                selectedProducts.add(apiSimpleProduct)
                publishCallback?.onProductToggled(apiSimpleProduct)
            }
        }

        override fun onProductDeselected(apiSimpleProduct: ApiSimpleProduct) {
            // showProduct is called even when the product was not in the list.
            selectedProducts.remove(apiSimpleProduct)
            publishCallback?.showProduct(apiSimpleProduct)
        }

        override fun onLoadNextPage() {
            page++
            requestData()
        }

        override fun onItemViewClick(data: Any?, clickedView: View, position: Int) {
        }
    }

    private fun requestData() {
        dataService?.loadProducts()
    }

    override fun showMessage(message: String) {
        // A failed first page swaps the list for the error view. On later pages the increment is
        // undone so the retry asks for the same page, e.g. a failed page 3 drops page to 2 and the
        // next load-more requests 3 again.
        if (page == 1) {
            showErrorView()
        } else {
            page--
            mPublishRelatedProductAdapter.setFooter(FFApplication.helper.instance.resources.getString(R.string.load_again), true)
            ToastUtils.showToast(message)
        }
    }

    override fun setProducts(productList: List<ApiSimpleProduct>) {

        // Before a fresh first page replaces the list, every ticked product is handed back through
        // showProduct and the selection is emptied.
        if (page == 1) {
            reportSelectedProducts()
            mPublishRelatedProductAdapter.clearData()
        }
        // An empty later page adds nothing and leaves the list visible.
        if (productList.isEmpty()) {
            if (page == 1) {
                fragment_publish_related_rvl.visibility = View.GONE
                fragment_publish_no_data.visibility = View.VISIBLE
            }
        } else {
            fragment_publish_related_rvl.visibility = View.VISIBLE
            mPublishRelatedProductAdapter.addData(PublishRelatedProductViewHolder::class.java, productList as MutableList<Any>?)
        }
    }

    override fun getPhotoCount(): Int {
        // Reports the fixed page size of 20 through RelatedProductsView.
        return pageSize
    }

    override fun getMaxCount(): Int {
        // Reports the current page number, not a maximum.
        return page
    }

    override fun clearPhotos() {
        // Later pages keep their items and get a no-more footer whose second argument is false,
        // where the retry footer passes true.
        if (page == 1) {
            fragment_publish_related_rvl.visibility = View.GONE
            fragment_publish_no_data.visibility = View.VISIBLE
        } else {
            mPublishRelatedProductAdapter.setFooter(FFApplication.helper.instance.resources.getString(R.string.sns_user_center_no_more_prompt), false)
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        // Ends the refresh or load-more indicator and shows the list again.
        fragment_publish_related_rvl.finishLoading()
        fragment_publish_related_rvl.visibility = View.VISIBLE
    }

    override fun onReload() {
        super.onReload()
    }

    private fun showErrorView() {
        fragment_publish_error_load?.visibility = View.VISIBLE
        fragment_publish_related_rvl?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_publish_related
    }

    // 需要对勾上的商品进行处理

    private val selectedProducts = ArrayList<ApiSimpleProduct>()
    private var publishCallback: RelatedProductPresenter? = null

    fun setPublishCallback(mIPublishFragmentInterface: RelatedProductPresenter) {
        this.publishCallback = mIPublishFragmentInterface
    }

    // hands every selected product back to the callback and forgets the selection
    private fun reportSelectedProducts() {
        for (product in selectedProducts) {
            publishCallback?.showProduct(product)
        }
        selectedProducts.clear()
    }


}
