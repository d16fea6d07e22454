/*
 * Shows a paged list of users that a given uid follows or is followed by, with the title and
 * empty-state text chosen from followType. Loads go through FollowListPresenter, which reports
 * back via the FollowListView callbacks showUsers, showError, onReload and onPageLoaded. The
 * shared page counter drives the flow: refresh resets it to 1, load-more increments it, and a
 * failed later page decrements it again. The layout switches between loading, error, empty and
 * list views. Follow and avatar taps are tracked and then passed to the presenter or the user
 * center screen.
 */
package club.daltelio.ui.sns.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.annotation.Route;
import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.baselibrary.statistic.EventId;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerAction;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.ui.sns.action.FollowAction;
import club.daltelio.ui.sns.profile.adapter.FollowerOrFollowingAdapter;
import club.daltelio.ui.sns.profile.header.FollowListPresenter;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.view.FollowItemListener;
import club.daltelio.ui.sns.profile.view.FollowListView;
import club.daltelio.widget.CustomTitleLinearLayout;

import java.util.Hashtable;
import java.util.List;

@EventId(eventCode = 29)
@Route(paths = "/sns_user_center_follower_or_following")
public class FollowerOrFollowingActivity extends BaseActivity implements FollowListView {

    @BindView(R.id.follower_or_following_title)
    CustomTitleLinearLayout mTitle;
    @BindView(R.id.follower_or_following_rlv_list)
    RefreshRecyclerView mRlvList;
    @BindView(R.id.follower_or_following_error_load)
    LinearLayout mError;
    @BindView(R.id.follower_or_following_loading)
    LinearLayout mLoading;
    @BindView(R.id.follower_or_following_no_following_data)
    LinearLayout mNoFollowingData;
    @BindView(R.id.follower_or_following_no_follower_data)
    LinearLayout mNoFollowerData;
    @BindView(R.id.follower_or_following_no_following_name)
    TextView mNoFollowingName;
    @BindView(R.id.follower_or_following_no_follower_name)
    TextView mNoFollowerName;
    @BindView(R.id.follower_or_following_find_following)
    Button mFindFollowing;

    /**
     * uid, userName and followType are protected so the generated binder in this package can
     * assign them from the Intent extras.
     */
    protected long uid;

    protected String userName;

    protected int followType;

    private FollowListPresenter presenter;

    /**
     * 1-based page counter shared by refresh, load-more and the error rollback in showError.
     */
    private int page = 1;

    /**
     * Page size, also used in showUsers to detect the last page.
     */
    private int pageSize = 20;

    private FollowerOrFollowingAdapter adapter;

    public static void start(Context context, long userId, String userName, int type) {
        // A negative userId is ignored without any message.
        if (userId < 0) {
            return;
        }
        Intent intent = new Intent(context, FollowerOrFollowingActivity.class);

        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra("follow_type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_follower_or_following;
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        mRlvList.setTag(R.id.module_id, 1);
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // The presenter is created here, so it has to exist before loadData runs in onLateInit.
        presenter = new FollowListPresenter(this);
    }

    @Override
    public void onPostInit() {
        //initView
        mTitle.setTitleCenter(getTitleText());
        mTitle.setListener(new CustomTitleLinearLayout.TitleClickListener() {
            @Override
            public void onBackClicked() {
                super.onBackClicked();
                finish();
            }
        });

        String noFollowingName;
        String noFollowerName;
        // When the shown uid matches CookieHelper.getReferralUid(), the find-following button and
        // the second-person empty prompts are used; otherwise the prompts are prefixed with
        // userName.
        if (uid == CookieHelper.getReferralUid()) {
            mFindFollowing.setVisibility(View.VISIBLE);
            noFollowerName = getResources().getString(R.string.sns_user_center_no_data_you_follower_prompt);
            noFollowingName = getResources().getString(R.string.sns_user_center_no_data_you_following_prompt);
        } else {
            mFindFollowing.setVisibility(View.GONE);
            noFollowerName = userName + " " + getResources().getString(R.string.sns_user_center_no_data_other_follower_prompt);
            noFollowingName = userName + " " + getResources().getString(R.string.sns_user_center_no_data_other_following_prompt);
        }
        mNoFollowerName.setText(noFollowerName);
        mNoFollowingName.setText(noFollowingName);

        adapter = new FollowerOrFollowingAdapter(this);
        adapter.setOnItemViewClickListener(listener);
        mRlvList.setLayoutManager(new LinearLayoutManager(this));
        mRlvList.setAdapter(adapter);

        mRlvList.setRefreshAction(new RecyclerAction() {
            @Override
            public void onAction() {
                // A pull-to-refresh restarts from the first page, and showUsers then clears the
                // adapter before adding items.
                page = 1;
                loadData();
            }
        });

        mRlvList.setLoadMoreAction(new RecyclerAction() {
            @Override
            public void onAction() {
                page++;
                loadData();
            }
        });

    }

    @Override
    public void onLateInit() {
        super.onLateInit();
        // Posting to the list view defers the first load until the view has been laid out. The
        // full-screen loading view is shown, and the list and error views are hidden until
        // onPageLoaded or showUsers switches them.
        mRlvList.post(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                mRlvList.setVisibility(View.GONE);
                loadData();
            }
        });
    }

    private FollowItemListener listener = new FollowItemListener() {
        @Override
        public void onItemViewClick(Object o, View v, int pos) {

        }

        @Override
        public void onFollowClick(final int position, final SnsUser user, final boolean follow) {
            // The tracked uid falls back to an empty string when user is null. state records the
            // requested follow value as 1 or 0.
            Hashtable<String, Object> args = new Hashtable<>();
            args.put("uid", user == null ? "" : user.getUid());
            args.put("state", follow ? 1 : 0);
            EventTracker.trackEvent(mRlvList, 2, FollowerOrFollowingActivity.this, args);
            presenter.followUser(FollowerOrFollowingActivity.this, user, follow, new FollowAction.FollowCallback() {
                @Override
                public void followFailed(Throwable e) {
                    XlogManager.INSTANCE.logInfo("follower_failed", e.getMessage());
                }

                @Override
                public void followChanged(boolean state) {
                    // On success the follow flag is stored on the user object, and only that row
                    // is refreshed by its adapter position.
                    user.setFollowing(state ? 1:0);
                    adapter.updateItem(user, position);
                }
            });
        }

        @Override
        public void onAvatarClick(SnsUser user) {
            Hashtable<String, Object> args = new Hashtable<>();
            args.put("uid", user == null ? "" : user.getUid());
            EventTracker.trackEvent(mRlvList, 1, FollowerOrFollowingActivity.this, args);
            SnsUserCenterActivity.Companion.start(FollowerOrFollowingActivity.this, user.getUid());
        }

        @Override
        public void onLoadMore() {
            // Same paging step as the RefreshRecyclerView load-more action. Either path moves to
            // the next page.
            page++;
            loadData();
        }

    };

    private void loadData() {
        // loadFollowList takes no arguments. The uid, type and paging values are exposed through
        // the getPageNo, getPageSize, getUid and getFollowType getters below.
        presenter.loadFollowList();
    }

    @OnClick(R.id.sns_index_error_load)
    public void reloadData() {
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        loadData();
    }

    @OnClick(R.id.follower_or_following_find_following)
    public void findFollowing() {
        Router.open(this, DeepLinks.snsTabUrl("popular", false));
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
        return uid;
    }

    @Override
    public int getFollowType() {
        return followType;
    }

    @Override
    public String getPageName() {
        return "sns_user_center_follower_or_following";
    }

    @Override
    public void showUsers(List<SnsUser> data) {
        // Network statistics end on every result, but render statistics end only for page 1
        // (below).
        getStatistic().onNetworkEnd();
        // A null list is treated as a failed load and shows the error view.
        if (data == null) {
            mError.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.GONE);
            return;
        }
        // An empty first page shows the empty prompt: type 2 shows the follower prompt and type 1
        // the following prompt. Any other type hides nothing and adds nothing.
        if (page == 1 && data.size() == 0) {
            //display no following or follower prompt
            if (followType == 2) {
                //display no follower prompt
                mRlvList.setVisibility(View.GONE);
                mNoFollowerData.setVisibility(View.VISIBLE);
            } else if (followType == 1) {
                //display no following prompt
                mRlvList.setVisibility(View.GONE);
                mNoFollowingData.setVisibility(View.VISIBLE);
            }

            return;
        }

        // On page 1 the old rows are dropped, so a refresh replaces the list instead of appending
        // to it.
        if (page == 1) {
            adapter.clearData();
        }

        adapter.addItems(data);
        // A short page marks the end. With pageSize 20, a page of 13 sets the "no more" footer,
        // while a full page of 20 leaves load-more available.
        if (data.size() < pageSize) {
            adapter.setFooter(FFApplication.requireInstance().getResources().getString(R.string.sns_user_center_no_more_prompt), false);
        }

        if (page == 1) {
            getStatistic().onRenderEnd();
        }
    }

    @Override
    public void showError(String s) {
        ToastUtils.showToast(s);
        // A first-page failure replaces the whole screen with the error view.
        if (page == 1) {
            getStatistic().onNetworkEnd();
            getStatistic().onRenderEnd();
            mError.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.GONE);
        } else {
            // On a later page the increment made before the request is undone. For example, a
            // failed page 3 drops the counter back to 2, so the next load-more asks for page 3
            // again. The footer then shows a retry text with the flag set to true.
            page--;
            adapter.setFooter(FFApplication.requireInstance().getResources().getString(R.string.load_again), true);
        }
    }

    @Override
    public void onReload() {
        // The list's own loading indicator is shown only when the full-screen loading view is
        // hidden, so two indicators never appear at once.
        if (mLoading.getVisibility() == View.GONE) {
            mRlvList.showLoading();
        }
    }

    @Override
    public void onPageLoaded() {
        // After the first load the full-screen loading view is swapped for the list. finishLoading
        // is then called on every page.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.VISIBLE);
        }
        mRlvList.finishLoading();
    }

    @Override
    public void onJsMessage(String msg) {

    }

    private String getTitleText() {
        // 1: following list, 2: follower list
        switch (followType) {
            // Type 1 is the following list and type 2 the follower list. Any other value gives an
            // empty title.
            case 1:
                return getResources().getString(R.string.sns_user_center_following_prompt);
            case 2:
                return getResources().getString(R.string.fans);
            default:
                return "";
        }
    }

}
