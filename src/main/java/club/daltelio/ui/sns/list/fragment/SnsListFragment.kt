/*
 * Shows a paged feed of notes in a RecyclerView, with pull-to-refresh and load-more that change
 * the page counter and then ask the data service for that page. The overridden SnsIndexView
 * methods take in the results. showSnsInfo mixes ads into the notes at their absolute slots, drops
 * notes whose id is already listed and prefetches video screenshots. When a load fails or comes
 * back empty, showToast, hideLoading and showErrorView replace the list with a placeholder. All of
 * these share the page counter, the placeholder flags and positionCache, and a listener object
 * sends item actions to the follow, like and delete handlers.
 */
package club.daltelio.ui.sns.list.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import club.daltelio.R
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.UriRouter
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.FollowHandler
import club.daltelio.ui.sns.action.LikeAction
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.action.NoteDeleter
import club.daltelio.ui.sns.action.NoteDeleterImpl
import club.daltelio.ui.sns.action.NoteLikeHandler
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.detail.view.ViewDataProvider
import club.daltelio.ui.sns.index.VideoAutoPlayScrollListener
import club.daltelio.ui.sns.index.adapter.SnsNoteAdapter2
import club.daltelio.ui.sns.index.contract.IndexContract
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.SnsIndexView
import club.daltelio.ui.sns.like.decoration.ListSpacingDecoration
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.profile.model.SnsUser
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_sns_list.*

abstract class SnsListFragment: BaseFragment2(), ViewDataProvider, SnsIndexView {
    // Created in initData, so every member that reads it with !! needs initData to have run first.
    private var adapter: SnsNoteAdapter2? = null
    private var dataService: BaseSnsDataService? = null
    private var userActionHandler: FollowAction? = null
    private var noteActionHandler: NoteDeleter? = null

    // Set through setContract. getPresenter throws until it is set.
    private var presenter: IndexContract.View2? = null
    private var networkErrorView: View? = null

    // These flags are set when a placeholder replaces the list and cleared when a non-empty page
    // arrives. reloadIfEmpty reads them.
    private var showingEmpty = false
    private var showingError = false
    // One-based. Load-more increments it, refresh and resetAndReload set it back to 1, and
    // showToast decrements it after a failure.
    private var page = 1
    private val pageSize = 20
    // The adapter's listener gets this map through getTagMap. It is cleared every time the adapter
    // is cleared so that it always matches the current items.
    private val positionCache = SparseArray<Int>()

    private val noteHandler: LikeAction = NoteLikeHandler()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataService = getDataService()
    }

    fun setContract(presenter: IndexContract.View2) {
        this.presenter = presenter
    }

    override fun getPresenter(): IndexContract.View2 = presenter!!

    override fun initData() {
        adapter = SnsNoteAdapter2()
        // Both handlers need the hosting activity, and the !! throws if initData runs while the
        // fragment is detached.
        userActionHandler = FollowHandler(activity!!)
        noteActionHandler = NoteDeleterImpl(activity!!)
        adapter?.setOnItemViewClickListener(listener)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layoutManager.isAutoMeasureEnabled = true
        refresh_recycler_view.layoutManager = layoutManager
        refresh_recycler_view.addItemDecoration(ListSpacingDecoration())
        refresh_recycler_view.adapter = adapter
        // A refresh sets page to 1 and then goes through initListeners, which calls requestData
        // again.
        sns_list_refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                page = 1
                initListeners()
            }
        }).setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The counter goes up before the request so the request asks for the next page. If
                // the load fails, showToast moves it back.
                page++
                requestData()
            }
        })
        refresh_recycler_view.addOnScrollListener(VideoAutoPlayScrollListener())
    }

    override fun initListeners() {
        super.initListeners()
        requestData()
    }

    // Passed to the adapter as its item click listener. It opens links, routes, profiles and
    // products, and hands follow, like and delete actions to the handlers made in initData.
    private val listener = object : SnsDetailView {
        override fun onCommentDeleted(id: Long) {
            SnsUserCenterActivity.start(activity as Context?, id)
        }

        override fun onProductClick(info: ApiSimpleProduct) {
            UriRouter.openUrl(activity as Context?, info.detailUrl)
        }

        override fun onNoteAdvClick(info: ApiNoteAdv) {
            UriRouter.openUrl(activity as Context?, info.jumpUrl)
        }

        override fun onUrlClick(url: String) {
            UriRouter.openUrl(activity as Context?, url)
        }

        override fun getTagMap(): SparseArray<Int> = positionCache

        // The presenter itself serves as the traced page, or null if no contract was set.
        override fun getPageView(): TracedPage? = presenter as TracedPage?

        override fun onItemViewClick(type: Any?, view: View, position: Int) {
        }

        override fun followUser(user: SnsUser, isFollow: Boolean, callback: FollowAction.FollowCallback?) {
            userActionHandler?.followUser(user, isFollow, callback)
        }

        override fun requestLogin(callback: LoginRequester.LoginCallback) {
            presenter?.requestLogin(callback)
        }

        override fun likeNote(note: SnsNote) {
            noteHandler.likeNote(note)
        }

        // After a successful delete, the deleted note is passed to the presenter's showNote.
        override fun deleteNote2(note: SnsNote, callback: NoteDeleter.DeleteCallback?) {
            noteActionHandler?.deleteNote2(note, object : NoteDeleter.DeleteCallback {
                override fun onDeleted(note: SnsNote) {
                    presenter?.showNote(note)
                }

                override fun onFailed() {
                }
            })
        }

        fun onLoadMore() {
            page++
            requestData()
        }
    }

    override fun getCurrentPage(): Int {
        return page
    }

    override fun getPosition(): Int {
        // Returns the page size, 20.
        return pageSize
    }

    override fun getLayoutId(): Int = R.layout.fragment_sns_list

    private fun hasNewNotes(data: SnsResponseData?): Boolean {
        // Only a non-empty first page can show the update tip.
        if (data == null || data.noteList!!.isEmpty() || page != 1) {
            return false
        }
        // An adapter with no first note counts as new. Example: the response starts with note 105
        // and the adapter starts with note 100, so the result is true.
        val first = adapter?.getFirstNote() ?: return true
        return data.noteList!![0].noteId != first.noteId
    }

    // Only decides whether to show the update tip. No items are added here.
    override fun showSnsList(data: SnsResponseData?) {
        if (hasNewNotes(data)) {
            update_tip.showUpdateTip()
        }
    }

    override fun showSnsInfo(data: SnsResponseData?) {
        if (data == null) {
            return
        }
        val noteList = data.noteList
        val noteAdvs = data.noteAdvs
        // An empty page on load-more calls setNoMoreData(true) on the refresh layout. An empty first page
        // replaces the list with the empty view.
        if(noteList == null || noteList.size == 0){
            if(page > 1){
                sns_list_refreshLayout.setNoMoreData(true)
            }
            if(isFirstPage()){
                showErrorView()
            }
            return
        }
        showingError = false
        showingEmpty = false
        // Keeps only the notes whose noteId is not already in the adapter, comparing against every
        // adapter item except the first.
        val dataList = noteList.filterIndexed { i, _ -> !isDuplicate(ListUtils.getOrNull(noteList, i)) }
        // Every ad in the response is counted, even one whose position falls on another page.
        val listSize = dataList.size + (noteAdvs?.size ?: 0)
        var index = 0
        for(i in 0 until listSize) {
            var isAdv = false
            if(noteAdvs != null) {
                for(ad in noteAdvs) {
                    //广告坑位从0开始，所有需要-1
                    if(ad.position - pageSize * (page - 1)  - 1 == i){
                        isAdv = true
                        index++
                        adapter?.addItem(ad)
                        break
                    }
                }
            }
            if(!isAdv) {
                // index counts the ads placed so far, so i - index is the next unplaced note. If
                // an ad falls outside this page's slots, listSize still counts it, so reads stop
                // at the end of dataList.
                if (i - index < dataList.size) {
                    adapter?.addItem(dataList[i - index])
                }
            }
        }
        // Prefetches from the whole response list, including notes dropped as duplicates.
        prefetchScreenshots(data)
    }

    private fun isFirstPage() = page == 1

    private fun isDuplicate(item: SnsNote?): Boolean {
        if(item == null) return false
        // The !! requires initData to have created the adapter.
        val items = adapter!!.items
        if(items == null || items.isEmpty()) {
            return false
        }
        // index 0 is not compared
        for(i in items.size - 1 downTo 1) {
            val element = ListUtils.getOrNull(items, i)
            if(element != null && element is SnsNote && element.noteId == item.noteId) {
                return true
            }
        }
        return false
    }

    private fun prefetchScreenshots(data: SnsResponseData?) {
        for(i in 0 until (data?.noteList?.size ?: 0)) {
            val note = ListUtils.getOrNull(data?.noteList, i)

            // Only notes of noteType 2 that have a non-empty screenshot URL are prefetched into
            // the disk cache.
            if(note != null && note.noteType == 2 && note.relateVideo != null && !TextUtils.isEmpty(note.relateVideo.screenshotUrl)) {
                val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(note.relateVideo.screenshotUrl)).build()
                Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, this)
            }
        }
    }

    override fun showToast(error: String) {
        // A failure on page 1 with nothing shown swaps in the retry view. Any other failure past
        // page 1 rolls page back, so the next load-more asks for the same page again.
        if(isFirstPage() && (adapter?.items?.isEmpty() == true)){
            showEmptyView()
        }else {
            if (page > 1) {
                page--
            }
            ToastUtils.showToast(error)
        }
    }

    override fun hideLoading() {
        // Once loading ends, an empty list shows the view from getEmptyView. Otherwise the layout
        // is told there is no more data.
        if(adapter?.items?.isEmpty() == true) {
            showErrorView()
        } else if(adapter != null) {
            sns_list_refreshLayout.setNoMoreData(true)
        }
    }

    override fun onPageLoaded(){
        // Hides the progress bar and ends both the refresh and the load-more animation, whichever
        // one was running.
        sns_list_progressBar?.visibility = View.GONE
        sns_list_refreshLayout?.finishRefresh()
        sns_list_refreshLayout?.finishLoadMore()
    }

    fun resetAndReload(){
        // Resets the page and scrolls back to the top before the request, so the next result is
        // treated as the first page.
        page = 1
        val layoutManager = refresh_recycler_view.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(0, 0)
        requestData()
    }

    @SuppressLint("CheckResult")
    private fun requestData() {
        getDataService().loadSnsList()
    }

    private fun obtainNetworkErrorView(): View {
        if (networkErrorView == null) {
            // Inflated only once, using the recycler view for layout params without attaching to
            // it, and reused after that.
            networkErrorView = LayoutInflater.from(attachedContext).inflate(R.layout.network_error, refresh_recycler_view, false)
        }
        // The retry click listener is set again on every call. A retry reloads from page 1.
        networkErrorView?.findViewById<Button?>(R.id.btnRetry)?.setOnClickListener { resetAndReload() }
        return networkErrorView!!
    }

    private fun showEmptyView() {
        // Replaces every item with the network-error view that has the retry button, and sets
        // showingEmpty.
        adapter!!.clear()
        positionCache.clear()
        showingEmpty = true
        adapter?.addItem(obtainNetworkErrorView())
    }

    private fun showErrorView() {
        // Replaces every item with the view from getEmptyView, and sets showingError.
        adapter!!.clear()
        positionCache.clear()
        showingError = true
        adapter?.addItem(getEmptyView())
    }

    override fun showEmptyState() {
        showErrorView()
    }

    fun showMessage(message: String) {
    }

    override fun onReload() {

    }

    fun resumeImages() {
        VideoAutoPlayScrollListener.playVisibleVideo(refresh_recycler_view)
    }

    override fun showBanners(banners: MutableList<ApiBanner>?) {
    }

    fun reloadIfEmpty() {
        // Reloads only while one of the placeholders is showing, so a filled list stays as it is.
        if (isShowingErrorOrEmpty) {
            resetAndReload()
        }
    }

    private val isShowingErrorOrEmpty: Boolean
        get() = showingError || showingEmpty

    fun onNoteDeleted(note: SnsNote) {
        adapter?.removeNote(note)
        val notes: MutableCollection<Any>? = adapter?.items
        // Removing the last note triggers a reload from page 1, which fills the list again or
        // shows a placeholder.
        if (notes == null || notes.isEmpty()) {
            resetAndReload()
        }
    }

    override fun onRefresh() {
        // Clears the items and the position cache only on the first page. A load-more keeps the
        // items already shown.
        if (isFirstPage()) {
            adapter!!.clear()
            positionCache.clear()
        }
    }

    fun buildTraceInfo() {
        refresh_recycler_view.scrollToPosition(0)
    }

    fun getAdapter(): SnsNoteAdapter2 {
        return adapter!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
