/*
 * Shows the discover feed as a two-column staggered grid with pull-to-refresh, while the
 * LoadMoreFragment base and a DiscoverPresenter drive paging. Each batch handed to setData is
 * compared with the current adapter data, and a changed first note shows the update tip. Tapping a
 * note opens a similar-notes deep link chosen by its type. The view getters read the inflated
 * layout, so they only work while the fragment has a view.
 */
package club.daltelio.ui.sns.index.discover

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ProgressBar
import club.daltelio.R
import club.daltelio.baselibrary.pattern.loadmore.LoadMoreFragment
import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.view.SnsPostsUpdateTipView
import club.daltelio.ui.sns.like.decoration.StaggeredSpacingDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class DiscoverFragment : LoadMoreFragment<Any>(), DiscoverContract.FragmentView {

    /**
     * The presenter is bound to this fragment as its view.
     */
    override fun createPresenter() = buildTraceInfo()

    override fun initData() {
        super.initData()

        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(StaggeredSpacingDecoration())
        // Pull-to-refresh is forwarded to the presenter.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                presenter.onRefresh()
            }
        })
    }

    /**
     * Each access looks the view up again, and view!! throws when no view is inflated.
     */
    override val refreshLayout: SmartRefreshLayout get() {
        return view!!.findViewById(R.id.refresh_layout)
    }

    override val recyclerView: RecyclerView get() {
        return view!!.findViewById(R.id.recycler_view)
    }

    override val loadingView: View get() {
        return view!!.findViewById<ProgressBar>(R.id.progress_bar)
    }

    fun buildTraceInfo(): DiscoverPresenter {
        return DiscoverPresenter(this)
    }

    /**
     * The tip check must run before super.setData, while adapter.data still holds the old items.
     */
    override fun setData(data: List<Any>) {
        if (hasNewTopNote(data)) {
            view!!.findViewById<SnsPostsUpdateTipView>(R.id.update_tip).showUpdateTip()
        }
        super.setData(data)
    }

    /**
     * A changed first note id counts as new: old 5 and new 7 gives true, while two lists without
     * notes give false.
     */
    private fun hasNewTopNote(data: List<Any>): Boolean {
        val oldTopNote = findFirstNote(adapter.data)
        val newTopNote = findFirstNote(data)
        if (oldTopNote == null && newTopNote != null) {
            return true
        }
        return newTopNote?.noteId != oldTopNote?.noteId
    }

    private fun findFirstNote(data: List<Any>): SnsNote? {
        // Non-note items, such as the banner list placed first, are skipped.
        return data.firstOrNull { it is SnsNote } as? SnsNote
    }

    override fun createAdapter(): BaseItemAdapter<Any> {
        return DiscoverAdapter().apply {
            setOnItemViewClickListener(object : OnItemViewClickListener<Any> {
                override fun onItemViewClick(data: Any?, view: View?, index: Int) {
                    if (data is SnsNote) {
                        // noteType 2 opens the similar-videos link, and any other type opens the
                        // similar-photos link.
                        val url = if (data.noteType == 2) {
                            DeepLinks.similarVideosUrl(data.noteId)
                        } else {
                            DeepLinks.similarPhotosUrl(data.noteId)
                        }

                        Router.open(attachedContext, url)
                    }
                }
            })
        }
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover
    }
}
