/*
 * Defines what a paged list screen must expose (a refresh layout, a list, a loading view and an
 * adapter) and keeps the shared behaviour in LoadMoreHelper, so LoadMoreActivity and
 * LoadMoreFragment differ only in their lifecycle hooks. The helper forwards the layout's refresh
 * and load-more gestures to the presenter. It turns the presenter's calls into adapter updates,
 * gesture switches and changes to the loading view's visibility.
 */
package club.daltelio.baselibrary.pattern.loadmore

import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

interface LoadMoreHost<TItemData : Any> :
    LoadMoreContract.LoadMoreView<TItemData> {

    val adapter: BaseItemAdapter<TItemData>
    val refreshLayout: SmartRefreshLayout
    val recyclerView: RecyclerView
    val loadingView: View

    object LoadMoreHelper {
        fun <TItemData : Any> bindRefreshListener(host: LoadMoreHost<TItemData>) {
            // Both listeners call the presenter, so the presenter must be available by the time a
            // gesture fires.
            host.refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { host.presenter.onLoadMore() })
            host.refreshLayout.setOnRefreshListener(OnRefreshListener { host.presenter.onRefresh() })
        }

        fun <TItemData : Any> setData(host: LoadMoreHost<TItemData>, data: List<TItemData>) {
            // The list has no adapter until the first data arrives; the adapter is then filled
            // with initData and attached, and later page-1 results go through setData instead.
            if (host.recyclerView.adapter == null) {
                host.adapter.initData(data)
                host.recyclerView.adapter = host.adapter
            } else {
                host.adapter.setData(data, true)
            }
        }

        fun <TItemData : Any> addData(host: LoadMoreHost<TItemData>, data: List<TItemData>) {
            host.adapter.addData(data)
        }

        fun <TItemData : Any> enableLoadMore(host: LoadMoreHost<TItemData>) {
            host.refreshLayout.setEnableLoadMore(true)
        }

        fun <TItemData : Any> disableLoadMore(host: LoadMoreHost<TItemData>) {
            host.refreshLayout.setEnableLoadMore(false)
        }

        fun <TItemData : Any> enableRefresh(host: LoadMoreHost<TItemData>) {
            host.refreshLayout.setEnableRefresh(true)
        }

        fun <TItemData : Any> disableRefresh(host: LoadMoreHost<TItemData>) {
            host.refreshLayout.setEnableRefresh(false)
        }

        fun <TItemData : Any> showLoading(host: LoadMoreHost<TItemData>) {
            host.loadingView.visibility = View.VISIBLE
        }

        fun <TItemData : Any> hideLoading(host: LoadMoreHost<TItemData>) {
            host.loadingView.visibility = View.GONE
        }

        fun <TItemData : Any> triggerRefresh(host: LoadMoreHost<TItemData>) {
            host.presenter.onRefresh()
        }
    }
}
