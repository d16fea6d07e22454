/*
 * Shows a paged list of notes for a user id and renders them either as a photo grid or as a
 * single-column list. The activity hands itself to LikedNotePresenter as a LikedNoteView: the
 * getters give it the page, page size, uid and display mode, and the show methods receive its
 * results. The shared page counter drives the paging. Pull-to-refresh sets it to 1, load-more
 * raises it, and a failed later page lowers it again. Every received note is also cached, so
 * switching display mode rebuilds the adapter from that cache without a new request.
 */
package club.daltelio.ui.sns.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.annotation.Route;
import club.daltelio.baselibrary.statistic.EventId;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.utils.DensityUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerAction;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.player.PlayerLayoutHolder;
import club.daltelio.player.PlayerSurfaceHolder;
import club.daltelio.system.UriRouter;
import club.daltelio.ui.sns.action.FollowAction;
import club.daltelio.ui.sns.action.LoginRequester;
import club.daltelio.ui.sns.action.NoteDeleter;
import club.daltelio.ui.sns.index.SnsDetailActivity;
import club.daltelio.ui.sns.index.VideoAutoPlayScrollListener;
import club.daltelio.ui.sns.index.model.ApiNoteAdv;
import club.daltelio.ui.sns.index.model.ApiSimpleProduct;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder;
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder;
import club.daltelio.ui.sns.profile.adapter.FollowingAdapter;
import club.daltelio.ui.sns.profile.view.LikedNoteView;
import club.daltelio.ui.sns.profile.view.PageableContent;
import club.daltelio.ui.sns.profile.decoration.SpacingDecoration;
import club.daltelio.ui.sns.profile.header.LikedNotePresenter;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterListPhotoViewHolder;
import club.daltelio.widget.CustomTitleLinearLayout;
import club.daltelio.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Description: 用户个人主页的赞过的笔记界面
 */
@Route(paths = "/sns_user_center_liked")
@EventId(eventCode = 30)
public class SnsUserCenterLikedActivity extends BaseActivity implements LikedNoteView {

    @BindView(R.id.sns_user_center_liked_title)
    CustomTitleLinearLayout mTitle;
    @BindView(R.id.sns_user_center_liked_rlv_list)
    RefreshRecyclerView mRlvList;
    @BindView(R.id.sns_user_center_liked_error_load)
    LinearLayout mError;
    @BindView(R.id.sns_user_center_liked_loading)
    LinearLayout mLoading;
    @BindView(R.id.sns_user_center_liked_list)
    LinearLayout mLikedList;
    @BindView(R.id.sns_user_center_liked_empty)
    LinearLayout mLikedEmpty;
    @BindView(R.id.sns_btn)
    View mLoginBtn;
    @BindView(R.id.sns_user_center_list_txt_change)
    IconFontTextView mTxtChange;

    /**
     * Created in readIntentExtras; every load goes through it.
     */
    private LikedNotePresenter presenter;
    private FollowingAdapter adapter;
    /**
     * Given to list items through the listener's getTagMap; it belongs to the activity, so it
     * outlives adapter.clear().
     */
    private SparseArray itemStates = new SparseArray();

    /**
     * Protected so the generated $$Router binder in this package can assign it from the "uid"
     * extra; it stays 0 when the extra is absent.
     */
    protected long userId;

    /**
     * Page numbers start at 1. Example: load-more from page 2 asks for page 3; if that fails,
     * showError sets it back to 2, so the next load-more asks for page 3 again.
     */
    private int page = 1;
    private int pageSize = 20;
    // 200: grid of photos, 100: list
    private int showType = 200;
    /**
     * Holds every note received since the last page-1 response; changeShowType re-renders from it.
     */
    private List<SnsNote> notes = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_sns_user_center_liked;
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        mRlvList.setTag(R.id.module_id, 1);
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        presenter = new LikedNotePresenter(this);
    }

    @Override
    public void onPostInit() {
        mTitle.setListener(new CustomTitleLinearLayout.TitleClickListener() {
            @Override
            public void onBackClicked() {
                super.onBackClicked();
                finish();
            }
        });
        mTxtChange.setText(getShowTypeIcon());
        adapter = new FollowingAdapter(this);
        adapter.setOnItemViewClickListener(listener);
        // A linear manager serves both modes, because in grid mode each row item is a whole group
        // of notes (see showGridNotes).
        mRlvList.setLayoutManager(new LinearLayoutManager(this));
        mRlvList.addItemDecoration(new SpacingDecoration(0, 0, 0, DensityUtils.dp2px(this, 10)));
        mRlvList.setAdapter(adapter);
        mRlvList.setRefreshAction(new RecyclerAction() {
            @Override
            public void onAction() {
                // Going back to page 1 makes showNotes clear both the adapter and the note cache
                // before adding the fresh results.
                page = 1;
                loadNotes();
            }
        });
        mRlvList.setLoadMoreAction(new RecyclerAction() {
            @Override
            public void onAction() {
                // Raised before the request; showError lowers it again if this page fails.
                page += 1;
                loadNotes();
            }
        });
        // Starts video playback while scrolling; onPause releases the shared player objects.
        mRlvList.getRecyclerView().addOnScrollListener(new VideoAutoPlayScrollListener());
    }

    @Override
    public void onJsMessage(String message) {

    }

    @Override
    public void onLateInit() {
        super.onLateInit();
        // Posting delays the first request until the UI thread handles the queued runnable, and
        // only then shows the loading view and hides the error and list.
        mRlvList.post(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                mLikedList.setVisibility(View.GONE);
                loadNotes();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the shared player singletons so video does not keep playing after the page leaves
        // the foreground.
        PlayerSurfaceHolder.INSTANCE.release();
        PlayerLayoutHolder.INSTANCE.clear();
    }

    private void loadNotes() {
        presenter.loadLikedNotes();
    }

    @OnClick(R.id.sns_index_loading_error_msg)
    public void reloadingDada() {
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        loadNotes();
    }

    private void showError() {
        mError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    @OnClick(R.id.sns_user_center_list_txt_change)
    public void changeShowType() {
        // Toggles between 200 (grid) and 100 (list); the tracked "state" is 1 for grid and 0 for
        // list.
        showType = showType == 200 ? 100
                : 200;
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("state", showType == 200 ? 1 : 0);
        EventTracker.trackEvent(mRlvList, 2,
                this, hashtable, 1);
        mTxtChange.setText(getShowTypeIcon());
        // The adapter is emptied first so the cached notes can be added again in the new layout
        // instead of being appended to the old rows.
        adapter.clear();
        presenter.handleNoteList(notes, false);
    }

    /**
     * Callbacks used by the adapter's item views; deleteNote2, onItemViewClick and requestLogin do
     * nothing on this page.
     */
    private PageableContent listener = new PageableContent() {
        @Override
        public void onNoteUpdated(SnsNote note) {
            // Records the note id as a tracked event before opening the note's detail page.
            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
            hashtable.put("noteid", note.getNoteId());
            EventTracker.trackEvent(mRlvList,
                    1,
                    SnsUserCenterLikedActivity.this,
                    hashtable,
                    2);

            SnsDetailActivity.start(SnsUserCenterLikedActivity.this, note);
        }

        @Override
        public void deleteNote2(SnsNote note, NoteDeleter.DeleteCallback callback) {

        }

        @Override
        public void likeNote(SnsNote note) {
            presenter.openNote(note);
        }

        @Override
        public void onUrlClick(String url) {
            UriRouter.getInstance();
            UriRouter.openUrl(SnsUserCenterLikedActivity.this, url);
        }

        @Override
        public void onCommentDeleted(long uid) {
            SnsUserCenterActivity.Companion.start(SnsUserCenterLikedActivity.this, uid);
        }

        @Override
        public void onProductClick(ApiSimpleProduct product) {
            UriRouter.getInstance();
            UriRouter.openUrl(SnsUserCenterLikedActivity.this, product.getDetailUrl());
        }

        @Override
        public void onNoteAdvClick(ApiNoteAdv adv) {
            UriRouter.getInstance();
            UriRouter.openUrl(SnsUserCenterLikedActivity.this, adv.getJumpUrl());
        }

        @Override
        public void onLoadMore() {
            // Same paging step as the list's load-more action.
            page += 1;
            loadNotes();
        }

        @Override
        public void onItemViewClick(Object item, View view, int position) {
        }

        @Override
        public void followUser(SnsUser user,
                                 boolean followingStatus,
                                 FollowAction.FollowCallback callback) {
            presenter.followUser(SnsUserCenterLikedActivity.this, user, followingStatus, callback);
        }

        @Override
        public TracedPage getPageView() {
            return SnsUserCenterLikedActivity.this;
        }

        @Override
        public SparseArray<Integer> getTagMap() {
            return itemStates;
        }

        @Override
        public void requestLogin(LoginRequester.LoginCallback callback) {

        }
    };

    @Override
    public String getPageName() {
        return "sns_user_center_liked";
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public long getUid() {
        return userId;
    }

    @Override
    public void showNotes(List<SnsNote> notes) {
        // A null list only records the network end and adds nothing. Otherwise a page-1 response
        // first clears the adapter and the cache, and later pages append; rows come from showNote,
        // showVideoNote or showGridNotes, not from here.
        getStatistic().onNetworkEnd();
        if (notes != null) {
            if (page == 1) {
                adapter.clear();
                this.notes.clear();
            }
            this.notes.addAll(notes);
            // Render time is recorded only for the first page, not for later pages.
            if (page == 1) {
                getStatistic().onRenderEnd();
            }
        }
    }

    @Override
    public void showNote(SnsNote note) {
        adapter.addItem(SnsPhotosViewHolder.class, note);
    }

    @Override
    public void showVideoNote(SnsNote note) {
        adapter.addItem(SnsVideoViewHolder.class, note);
    }

    @Override
    public void showGridNotes(List<List<SnsNote>> photoGroups) {
        // Each group becomes one adapter row, so a row shows several photos side by side.
        for (int i = 0; i < photoGroups.size(); i++) {
            adapter.addItem(SnsUserCenterListPhotoViewHolder.class, photoGroups.get(i));
        }
    }

    @Override
    public void showEmpty() {
        // An empty result ends both the network and render timings and swaps the list for the
        // empty view.
        getStatistic().onNetworkEnd();
        getStatistic().onRenderEnd();
        mLoginBtn.setVisibility(View.GONE);
        mLikedList.setVisibility(View.GONE);
        mLikedEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNoMoreData() {
        adapter.setFooter(FFApplication.requireInstance()
                .getResources()
                .getString(R.string.no_more_message), false);
    }

    @Override
    public void showError(String errorMessage) {
        // A failed first page replaces the content with the full-screen error view. A failed later
        // page undoes the page increment, adds a retry footer and shows the message as a toast, so
        // the notes already loaded stay visible.
        if (page == 1) {
            getStatistic().onNetworkEnd();
            getStatistic().onRenderEnd();
            showError();
        } else {
            page -= 1;
            adapter.setFooter(FFApplication.requireInstance()
                    .getResources()
                    .getString(R.string.load_again), true);
            ToastUtils.showToast(errorMessage);
        }
    }

    @Override
    public int getDisplayMode() {
        return showType;
    }

    @Override
    public void onReload() {
        // Skipped while the loading view is shown, so a reload does not start a second request
        // during the first one.
        if (mLoading.getVisibility() == View.GONE) {
            mRlvList.refresh();
        }
    }

    @Override
    public void onPageLoaded() {
        // Only the first successful load swaps the loading view for the list; finishLoading runs
        // after every page.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLikedList.setVisibility(View.VISIBLE);
        }
        mRlvList.finishLoading();
    }

    private String getShowTypeIcon() {
        // Picks the icon string from the current mode: 200 gives fa_icon_array_list and 100 gives
        // fa_icon_list.
        if (showType == 200) {
            return this.getResources()
                    .getString(R.string.fa_icon_array_list);
        } else {
            return this.getResources().getString(R.string.fa_icon_list);
        }
    }

    /**
     * 启动赞过
     */
    public static void start(Context context, long uid) {
        // A negative uid is ignored without any message; 0 is still accepted.
        if (uid < 0) return;

        Intent intent = new Intent(context, SnsUserCenterLikedActivity.class);
        // A context that is not an Activity has no task to join, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Stored as a long under "uid", the key the $$Router binder reads.
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }
}
