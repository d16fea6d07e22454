/*
 * Base fragment for one page of the profile pager: a recycler list of notes that pages through a
 * NoteListPresenter and reports back to the owning ProfileView. initData builds the adapter and
 * wires the layout toggle, then initListeners starts the first load through reload, and onLoadMore
 * moves to the next page. The presenter reads page, pageSize and layoutMode through the view
 * interface. appendNotes keeps the received notes, and rows reach contentAdapter through
 * showNoteGroups, updateNote and prependNote. Subclasses supply the presenter and the empty-state
 * text.
 */
package club.daltelio.ui.sns.profile.fragment

import android.util.SparseArray
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.UriRouter
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.action.NoteDeleter
import club.daltelio.ui.sns.index.VideoAutoPlayScrollListener
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.adapter.ProfileContentAdapter
import club.daltelio.ui.sns.profile.contract.NoteListContract
import club.daltelio.ui.sns.profile.contract.ProfileContract
import club.daltelio.ui.sns.profile.view.PageableContent
import club.daltelio.ui.sns.profile.view.ProfileUidProvider
import club.daltelio.ui.sns.profile.model.SnsUser
import kotlinx.android.synthetic.main.fragment_sns_user_center_list.*
import java.util.Hashtable

abstract class BaseSnsUserCenterListFragment : BaseMvpFragment2<NoteListContract.NoteListPresenter>(), NoteListContract.NoteListView,
    PageableContent, ProfileUidProvider {

    companion object

    private val positions = SparseArray<Int>()

    override fun getTagMap(): SparseArray<Int> = positions
    /**
     * Takes the last id from the profile view's applyStatusBarStyle result, or 0 while no profile
     * view is set.
     */
    override fun getLastId(): Long = profileView?.applyStatusBarStyle() ?: 0

    override fun getPageView(): TracedPage = this
    override fun getLayoutId() = R.layout.fragment_sns_user_center_list

    // The list switches between the layouts 200 and 100
    private var layoutMode: Int = 200
    private var profileView: ProfileContract.ProfileView? = null
    /**
     * Page numbers start at 1. reload resets the page to 1 and loading more increments it, and
     * appendNotes treats page 1 as a fresh list.
     */
    private var page: Int = 1
    private val pageSize: Int = 20
    /**
     * Holds the notes received since the last first-page load. Switching layouts rebuilds the rows
     * from this list, and deleting a note removes it from here.
     */
    private val notes: ArrayList<SnsNote> = arrayListOf()

    private var contentAdapter: ProfileContentAdapter? = null

    override fun getPage(): Int = page
    override fun getPageSize(): Int = pageSize
    override fun getLayoutMode(): Int = layoutMode

    /**
     * The profile view should be set before loads finish. Refresh state, the last id and
     * page-loaded callbacks all go through profileView and are skipped while it is null.
     */
    fun setProfileView(profileView: ProfileContract.ProfileView?) {
        this.profileView = profileView
    }

    override fun initData() {
        super.initData()
        // Synthetic view properties look up views in the fragment's view, so this must run only
        // once the layout has been inflated.
        fragment_sns_user_center_list_txt_change.setOnClickListener { toggleLayoutMode() }
        contentAdapter = ProfileContentAdapter()
        contentAdapter?.setOnItemViewClickListener(this)
        fragment_sns_user_center_list_recycler.adapter = contentAdapter
        fragment_sns_user_center_list_recycler.addOnScrollListener(VideoAutoPlayScrollListener())
        // The empty-state prompt text comes from getUid, which each subclass returns as a string
        // resource.
        sns_user_center_no_data_prompt.text = getUid()
    }

    override fun initListeners() {
        super.initListeners()
        // Starts the first page load; the results go into contentAdapter, which initData creates.
        reload()
    }
    
    fun reload() {
        // The page is reset to 1 before loading, so appendNotes clears the old notes and adapter
        // rows when the first page arrives.
        profileView?.setRefreshing(false)
        page = 1
        (presenter as NoteListContract.NoteListPresenter).loadNotes()
    }
    
    fun buildTraceInfo() {
        // The page must be incremented before loadNotes because the presenter reads it through
        // getPage. For example, after the first load the page goes from 1 to 2, and appendNotes
        // then keeps the existing notes.
        page++
        (presenter as NoteListContract.NoteListPresenter).loadNotes()
    }

    private fun toggleLayoutMode() {
        // Switches between 200 and 100. For example, one tap starting from 200 gives 100, and the
        // tracked state is then 0.
        layoutMode = if (layoutMode == 200) 100 else 200
        fragment_sns_user_center_list_txt_change.text = getToggleIcon()

        val tracer = Hashtable<String, Any>()
        tracer["state"] = if (layoutMode == 200) 1 else 0

        EventTracker.trackEvent(
            null,
            4,
            this,
            tracer,
            1
        )

        // Rows are dropped so the presenter can rebuild them from the stored notes. layoutMode has
        // already changed by this point, so the presenter reads the new mode.
        contentAdapter?.clearData()
        (presenter as NoteListContract.NoteListPresenter).refreshNotes(notes)
    }

    private fun getToggleIcon(): String {
        // Picks the icon from layoutMode, which toggleLayoutMode has already flipped when it calls
        // this method.
        return if (layoutMode == 200) {
            resources.getString(R.string.fa_icon_array_list)
        } else {
            resources.getString(R.string.fa_icon_list)
        }
    }

    override fun appendNotes(snsNoteList: List<SnsNote>) {
        fragment_sns_user_center_list_txt_change.visibility = View.VISIBLE

        // On the first page both the stored notes and the adapter rows are cleared, so a reload
        // replaces the list instead of extending it. Later pages only add to notes.
        if (page == 1) {
            this.notes.clear()
            contentAdapter?.clearData()
        }

        this.notes.addAll(snsNoteList)
    }

    override fun updateNote(snsNote: SnsNote) {
        contentAdapter?.addItem(snsNote)
    }

    override fun prependNote(snsNote: SnsNote) {
        contentAdapter?.addItem(snsNote)
    }

    override fun showNoteGroups(snsNoteList: List<List<SnsNote>>) {
        contentAdapter?.addData(snsNoteList)
    }

    override fun showEmptyState() {
        // Hides the layout toggle because there are no rows to switch.
        contentAdapter?.showEmptyPrompt(sns_user_center_no_data_prompt)
        fragment_sns_user_center_list_txt_change.visibility = View.GONE
    }

    override fun onJsMessage(message: String) {
        ToastUtils.showToast(message)
    }

    override fun requestLogin(loginListener: LoginRequester.LoginCallback) {
        TODO("not implemented")
    }

    override fun onNoteAdvClick(data: ApiNoteAdv) {
        UriRouter.openUrl(attachedContext, data.jumpUrl)
    }

    override fun onProductClick(data: ApiSimpleProduct) {
        UriRouter.openUrl(attachedContext, data.detailUrl)
    }

    override fun onUrlClick(url: String?) {
        UriRouter.openUrl(attachedContext, url)
    }

    override fun onCommentDeleted(commentId: Long) {
    }

    override fun onNoteUpdated(note: SnsNote) {
        profileView?.onNoteDeleted(note)
    }

    override fun deleteNote2(note: SnsNote, callback: NoteDeleter.DeleteCallback?) {
        (presenter as NoteListContract.NoteListPresenter).confirmDeleteNote(activity!!, note, object : NoteDeleter.DeleteCallback {
            override fun onDeleted(note: SnsNote) {
                notes.remove(note)
                contentAdapter?.removeItem(note)
                // Once the last note is removed, the list changes to the empty prompt.
                if (notes.size == 0) {
                    showEmptyState()
                }
            }

            override fun onFailed() {
            }

        })
    }

    override fun likeNote(snsNote: SnsNote) {
        (presenter as NoteListContract.NoteListPresenter).bindNote(snsNote)
    }

    override fun followUser(
        snsUser: SnsUser,
        follow: Boolean,
        callback: FollowAction.FollowCallback?
    ) {
        // Follow and unfollow are tracked as separate events, codes 2 and 3, each carrying the
        // user's uid, before the presenter is called. The callback must not be null because it is
        // asserted non-null when passed on.
        if (follow) {
            val tracer = Hashtable<String, Any>()
            tracer["uid"] = snsUser.uid
            EventTracker.trackEvent(
                null,
                2,
                this,
                tracer,
                1
            )
        } else {
            val tracer = Hashtable<String, Any>()
            tracer["uid"] = snsUser.uid
            EventTracker.trackEvent(
                null,
                3,
                this,
                tracer,
                1
            )
        }

        (presenter as NoteListContract.NoteListPresenter).toggleFollow(activity!!, snsUser, follow, callback!!)
    }

    override fun onLoadMore() {
        buildTraceInfo()
    }

    abstract override fun getUid(): String
    abstract override fun createPresenter(): NoteListContract.NoteListPresenter

    override fun getCallback(): NoteListContract.NoteListPresenter = presenter

    override fun getPresenter(): NoteListContract.NoteListPresenter = createPresenter()

    override fun onPageLoaded() {
        super.onPageLoaded()
        // After a page has loaded, the profile view, if one is set, is asked to refresh its list.
        profileView?.refreshList()
    }

    override fun onPageRefresh() {
    }

    override fun onItemViewClick(data: Any?, viewType: View?, position: Int) {
    }
}
