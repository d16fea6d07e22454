/*
 * Activity host for the paged list pattern: every view callback delegates to
 * LoadMoreHost.LoadMoreHelper, so the layout, list and loading view it exposes behave the same as
 * in LoadMoreFragment. Listeners are bound in onPostInit, and onLateInit starts the first refresh,
 * which reaches onReload and shows the loading view.
 */
package club.daltelio.baselibrary.pattern.loadmore

import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter

/**
 * @see LoadMoreFragment
 */

abstract class LoadMoreActivity<TItemData : Any> : BaseMVPActivity<LoadMoreContract.LoadMorePresenter<TItemData>>(),
    LoadMoreHost<TItemData> {
    private var mAdapter: BaseItemAdapter<TItemData>? = null

    override fun showLoadMore() = LoadMoreHost.LoadMoreHelper.enableLoadMore(this)
    override fun hideLoadMore() = LoadMoreHost.LoadMoreHelper.disableLoadMore(this)
    override fun enableRefresh() = LoadMoreHost.LoadMoreHelper.enableRefresh(this)
    override fun setData(data: List<TItemData>) = LoadMoreHost.LoadMoreHelper.setData(this, data)
    override fun disableRefresh() = LoadMoreHost.LoadMoreHelper.disableRefresh(this)
    override fun addData(data: List<TItemData>) = LoadMoreHost.LoadMoreHelper.addData(this, data)

    abstract fun createAdapter(): BaseItemAdapter<TItemData>

    /**
     * Created on first access and then cached, so createAdapter runs once per activity and the
     * helper sees the same instance for setData and addData.
     */
    override val adapter: BaseItemAdapter<TItemData>
        get() {
            return mAdapter ?: createAdapter().also { mAdapter = it }
        }

    override fun onPostInit() {
        LoadMoreHost.LoadMoreHelper.bindRefreshListener(this)
    }

    override fun onLateInit() {
        LoadMoreHost.LoadMoreHelper.triggerRefresh(this)
    }

    override fun onReload() {
        LoadMoreHost.LoadMoreHelper.showLoading(this)
    }

    override fun onPageLoaded() {
        LoadMoreHost.LoadMoreHelper.hideLoading(this)
    }
}
