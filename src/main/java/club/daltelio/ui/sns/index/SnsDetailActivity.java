/*
 * Note detail screen that shows one note in a RecyclerView. The note comes straight from the
 * intent, or, when a note id is set, the presenter loads it and reports back through
 * showNoteDetail or showError. Either way the title gets the author's name, the SnsNoteAdapter
 * receives the note, and a short delayed call starts whichever video item is mostly visible.
 * Product, ad and link clicks go to UriRouter, following goes through FollowHandler, and liking
 * and note actions go to the presenter. Pausing the page releases the shared video player.
 */
package club.daltelio.ui.sns.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.R;
import club.daltelio.annotation.Route;
import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.statistic.EventId;
import club.daltelio.baselibrary.utils.DensityUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseMVPActivity;
import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.player.PlayerLayoutHolder;
import club.daltelio.player.PlayerSurfaceHolder;
import club.daltelio.system.UriRouter;
import club.daltelio.ui.sns.action.FollowAction;
import club.daltelio.ui.sns.action.FollowHandler;
import club.daltelio.ui.sns.action.LoginRequester;
import club.daltelio.ui.sns.action.NoteDeleter;
import club.daltelio.ui.sns.detail.view.SnsDetailView;
import club.daltelio.ui.sns.index.adapter.SnsNoteAdapter;
import club.daltelio.ui.sns.index.contract.SnsContract;
import club.daltelio.ui.sns.index.model.ApiNoteAdv;
import club.daltelio.ui.sns.index.model.ApiSimpleProduct;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.presenter.SnsPresenter;
import club.daltelio.ui.sns.profile.decoration.SpacingDecoration;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.widget.CustomTitleLinearLayout;

@EventId(eventCode = 31)
@Route(paths = "/sns_detail")
public class SnsDetailActivity extends BaseMVPActivity<SnsContract.Presenter> implements SnsDetailView,
        SnsContract.View2, LoginRequester.LoginCallback {

    @BindView(R.id.sns_detail_title)
    CustomTitleLinearLayout mTitle;

    @BindView(R.id.sns_detail_rlv_list)
    RecyclerView mRlvList;

    @BindView(R.id.sns_detail_loading)
    View mLoading;

    @BindView(R.id.sns_detail_error_load)
    View mError;

    /**
     * Filled from the "note_id" extra; when it is non-null, onLateInit asks the presenter to load
     * the note.
     */
    protected String noteId;
    /**
     * Note passed through start or startForResult; when present, onPostInit renders it at once
     * without waiting for a load.
     */
    protected SnsNote note;

    /**
     * List adapter that renders the note. It is created in onPostInit, and showNoteDetail uses it,
     * so it must exist before a load result arrives.
     */
    private SnsNoteAdapter presenter2;
    /**
     * getTagMap returns this same instance, so all callers share and change one map.
     */
    private SparseArray tagMap = new SparseArray<>();

    @NonNull
    @Override
    public SnsContract.Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * A context that is not an Activity has no task of its own to join, so NEW_TASK is added. The
     * note travels as the "intent_data" extra, which the router binds into note.
     */
    public static void start(Context context, SnsNote snsNote) {
        Intent intent = new Intent(context, SnsDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("intent_data", snsNote);
        context.startActivity(intent);
    }

    /**
     * A context that is not an Activity cannot receive a result, so the page is then started
     * without one.
     */
    public static void startForResult(Context context, SnsNote snsNote, int resCode) {
        Intent intent = new Intent(context, SnsDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("intent_data", snsNote);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, resCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        mRlvList.setTag(R.id.module_id, 1);
    }

    @Override
    public void onPostInit() {
        // The back button runs the default back handling first, then closes the page.
        mTitle.setListener(new CustomTitleLinearLayout.TitleClickListener() {

            @Override
            public void onBackClicked() {
                super.onBackClicked();
                finish();
            }
        });

        presenter2 = new SnsNoteAdapter();
        presenter2.setActivity(this);
        mRlvList.setLayoutManager(new LinearLayoutManager(this));
        // Spacing decoration whose only non-zero value is 15dp, converted to pixels for the
        // current screen density.
        mRlvList.addItemDecoration(new SpacingDecoration(
                0, DensityUtils.dp2px(this, 15), 0, 0));
        mRlvList.setAdapter(presenter2);
        // With a note from the intent, loading is hidden and the list shown right away. An empty
        // or missing user name leaves the title blank.
        if (null != note) {
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.VISIBLE);
            String username = note.getUserName();
            mTitle.setTitleCenter(StringUtils.isNotEmpty(username) ? username : "");
            presenter2.setNote(note);
            autoPlayVideo();
        }
    }

    private void autoPlayVideo() {
        // The 20 ms delay lets the list lay out the note's items first, so the video holders on
        // screen can be found.
        mRlvList.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAutoPlayScrollListener.playVisibleVideo(mRlvList);
            }
        }, 20);
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
    }

    @Override
    public void onLateInit() {
        super.onLateInit();
        // Only the id path starts a load; a page opened with just a note skips it.
        if (noteId != null) {
            ((SnsContract.Presenter) presenter).loadSnsDetail();
        }
    }

    @OnClick(R.id.sns_detail_retry)
    protected void reloadingDada() {
        mError.setVisibility(View.GONE);
        onLateInit();
    }

    /**
     * Hides both the loading view and the list, so only the error view with its retry button stays
     * on screen.
     */
    private void showErrorState() {
        mError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mRlvList.setVisibility(View.GONE);
    }

    @Override
    public void showError(int code, String msg) {
        ToastUtils.showToast(msg);
        showErrorState();
    }

    @Override
    public void showNoteDetail(SnsNote note) {
        // Keeps the loaded note for later calls, then renders it the same way as the intent path.
        this.note = note;
        String username = this.note.getUserName();
        mTitle.setTitleCenter(StringUtils.isNotEmpty(username) ? username : "");
        presenter2.setNote(this.note);
        mRlvList.setVisibility(View.VISIBLE);
        autoPlayVideo();
    }

    @Override
    public String getNoteId() {
        return this.noteId;
    }

    @Override
    protected void onPause() {
        // PlayerSurfaceHolder and PlayerLayoutHolder are shared singletons, so the page gives up
        // its video playback whenever it stops being in front.
        super.onPause();
        PlayerSurfaceHolder.INSTANCE.release();
        PlayerLayoutHolder.INSTANCE.clear();
    }

    @Override
    public void onLoginSuccess() {
    }

    @NonNull
    public SnsContract.Presenter newPresenter() {
        return new SnsPresenter(this);
    }

    @Override
    public void onReload() {
        super.onReload();
        // The loading view reappears on reload, and onPageLoaded hides it again.
        if (mLoading.getVisibility() == View.GONE) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageLoaded() {
        super.onPageLoaded();
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sns_detail;
    }

    @Override
    public String getPageName() {
        return "sns_detail";
    }

    @Override
    public TracedPage getPageView() {
        return this;
    }

    @Override
    public void followUser(SnsUser user, boolean shouldFollow, FollowAction.FollowCallback callback) {
        // A new FollowHandler is made for each call; it follows or unfollows the given user and
        // reports to callback.
        new FollowHandler(this).followUser(user, shouldFollow, callback);
    }

    /**
     * Opens the presenter's note actions. A successful delete returns RESULT_OK to a caller that
     * used startForResult and closes the page; a failure leaves the page as it is.
     */
    @Override
    public void deleteNote2(SnsNote note, NoteDeleter.DeleteCallback callback) {
        ((SnsContract.Presenter) presenter).openNoteActions(this, note, new NoteDeleter.DeleteCallback() {

            @Override
            public void onDeleted(SnsNote note) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void likeNote(SnsNote note) {
        ((SnsContract.Presenter) presenter).processNote(note);
    }

    @Override
    public void requestLogin(LoginRequester.LoginCallback callback) {

    }

    @Override
    public void onCommentDeleted(long commentId) {

    }

    @Override
    public void onProductClick(ApiSimpleProduct product) {
        // Each of these click handlers passes a URL to UriRouter, which opens it from this
        // activity.
        UriRouter.getInstance().openUrl(this, product.getDetailUrl());
    }

    @Override
    public void onNoteAdvClick(ApiNoteAdv noteAdv) {
        UriRouter.getInstance().openUrl(this, noteAdv.getJumpUrl());
    }

    @Override
    public void onUrlClick(String url) {
        UriRouter.getInstance().openUrl(this, url);
    }

    @Override
    public void onItemViewClick(Object data, View view, int position) {

    }

    @Override
    public SparseArray<Integer> getTagMap() {
        return tagMap;
    }
}
