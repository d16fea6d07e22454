/*
 * Base screen for a paged list of notes similar to one note, whose id comes from the "note_id"
 * intent extra. The id is read in readIntentExtras and captured by the data source that
 * createPresenter builds, so subclasses set the list look through createAdapter and may swap the
 * source by overriding createDataSource. After init, one listener object receives item actions
 * from the adapter and routes them to the like, follow and delete helpers, to URL routing, or to a
 * login request whose callback waits for the login result.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.ext.setModuleId
import club.daltelio.baselibrary.pattern.loadmore.LoadMoreActivity
import club.daltelio.baselibrary.pattern.loadmore.LoadMoreContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener as BaseRecyclerItemViewClickListener
import club.daltelio.system.UriRouter
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.FollowHandler
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.action.NoteDeleter
import club.daltelio.ui.sns.action.NoteDeleterImpl
import club.daltelio.ui.sns.action.NoteLikeHandler
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class SimilarNotesActivity: LoadMoreActivity<SnsNote>(), SimilarNotesView.SimilarNotesDataView {
    companion object

    private var noteId: Long = 0
    /**
     * Callback saved by requestLogin and invoked from onActivityResult after a successful login.
     */
    private var loginListener: LoginRequester.LoginCallback? = null


    override fun createPresenter(): LoadMoreContract.LoadMorePresenter<SnsNote> {
        return createDataSource()
    }

    override fun readIntentExtras() {
        // Parses the extra as a Long: "42" gives 42, a missing extra gives 0, and a non-numeric
        // string throws NumberFormatException. It must be set before createDataSource runs,
        // because the data source copies the value when it is constructed.
        noteId = intent.getStringExtra("note_id")?.toLong() ?: 0
        super.readIntentExtras()
    }

    open fun createDataSource(): LoadMoreContract.LoadMorePresenter<SnsNote> {
        return SimilarNotesDataSource(noteId, this)
    }

    override fun onPostInit() {
        super.onPostInit()
        // Routes every item view action from the adapter to itemListener below.
        adapter.setOnItemViewClickListener(itemListener as BaseRecyclerItemViewClickListener<SnsNote>)
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the login screen opened from requestLogin
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Re-checks the session so the saved callback runs only when a user is actually logged
            // in, not on RESULT_OK alone.
            if (LoginSession.isLoggedIn) {
                loginListener?.onLoginSuccess()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_similar_notes
    }

    override fun onInitViews() {
        super.onInitViews()
        recyclerView.setModuleId(1)
    }

    /**
     * These getters look views up by id in activity_similar_notes on each access.
     */
    override val loadingView: View get() {
        return findViewById(R.id.progress_bar)
    }

    override val refreshLayout: SmartRefreshLayout get() {
        return findViewById(R.id.refresh_layout)
    }

    override val recyclerView: RecyclerView get() {
        return findViewById(R.id.recycler_view)
    }


    private val pageTracker = NoteLikeHandler()
    private val userActionHelper = FollowHandler(this)
    private var noteActionHelper = NoteDeleterImpl(this)
    /**
     * Item-level actions for the list; properties initialise in declaration order, so the three
     * helpers above already exist before any item can call in.
     */
    private val itemListener = object : SnsDetailView {

        override fun getTagMap(): SparseArray<Int>? {
            return null
        }

        override fun onItemViewClick(data: Any?, view: View?, position: Int) {

        }

        override fun getPageView(): TracedPage {
            return this@SimilarNotesActivity
        }

        override fun requestLogin(loginListener: LoginRequester.LoginCallback) {
            // Keeps the callback for onActivityResult, replacing any earlier one, so only the
            // latest request is answered.
            this@SimilarNotesActivity.loginListener = loginListener
            Router.openForResult(getContext(), DeepLinks.loginUrl(), 1)
        }

        override fun deleteNote2(note: SnsNote, deleteCallback: NoteDeleter.DeleteCallback?) {
            // Deletion goes through NoteDeleterImpl with a local callback: success removes the
            // note from the adapter, failure leaves the list unchanged.
            noteActionHelper.deleteNote2(note, object : NoteDeleter.DeleteCallback {
                override fun onDeleted(note: SnsNote) {
                    adapter.removeItem(note)
                }
                override fun onFailed() {
                }
            })
        }

        fun onRetryClick() {
        }

        override fun onCommentDeleted(userId: Long) {
            // Opens the user center for the given user id.
            SnsUserCenterActivity.start(getContext(), userId)
        }

        override fun followUser(user: SnsUser, follow: Boolean, callback: FollowAction.FollowCallback?) {
            userActionHelper.followUser(user, follow, callback)
        }

        override fun likeNote(note: SnsNote) {
            pageTracker.likeNote(note)
        }

        override fun onProductClick(product: ApiSimpleProduct) {
            // Product, ad and plain URL clicks all go through UriRouter.openUrl with the item's
            // own URL.
            UriRouter.openUrl(this@SimilarNotesActivity, product.detailUrl)
        }

        override fun onNoteAdvClick(adv: ApiNoteAdv) {
            UriRouter.openUrl(getContext(), adv.jumpUrl)
        }

        override fun onUrlClick(url: String) {
            UriRouter.openUrl(getContext(), url)
        }
    }

}
