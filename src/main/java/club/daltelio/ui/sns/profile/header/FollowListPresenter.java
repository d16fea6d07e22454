/*
 * Loads one page of a user's follow list and hands the outcome to a FollowListView. loadFollowList
 * reads uid, follow type, page number and page size from the view and sends them to
 * getFollowListData. The reply goes to handleResponse and a failure goes to onError, and each of
 * these first calls the view's inherited onPageLoaded. followUser does not touch the view; it
 * passes the follow or unfollow to a new FollowHandler bound to the given activity.
 */
package club.daltelio.ui.sns.profile.header;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.RetrofitManager;
import club.daltelio.ui.sns.action.FollowAction;
import club.daltelio.ui.sns.action.FollowHandler;
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData;
import club.daltelio.ui.sns.profile.view.FollowListView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

public class FollowListPresenter {

    private FollowListView view;

    public FollowListPresenter(FollowListView view) {
        this.view = view;
    }

    public void followUser(Activity activity, SnsUser user, boolean following, FollowAction.FollowCallback callback) {
        new FollowHandler(activity).followUser(user, following, callback);
    }

    public void loadFollowList() {

        // Every value is sent as a string, so page 2 with size 20 goes out as "2" and "20".
        Map<String, Object> params = new ArrayMap<>();
        params.put("uid", String.valueOf(view.getUid()));
        params.put("followType", String.valueOf(view.getFollowType()));
        params.put("pageNo", String.valueOf(view.getPageNo()));
        params.put("pageSize", String.valueOf(view.getPageSize()));

        final ISnsUserCenterService service = RetrofitManager.INSTANCE.getService(ISnsUserCenterService.class);
        service.getFollowListData(params)
                .subscribe(new Observer<BaseResponse<SnsUserCenterResponseData>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseResponse<SnsUserCenterResponseData> followerOrFollowingBaseResponse) {
                        handleResponse(followerOrFollowingBaseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the request or of reading its reply ends here and shows
                        // the shared net_error string.
                        Log.e("SnsPresenter", "e" + e.getMessage());

                        view.onPageLoaded();
                        if (view != null) {
                            view.showError(FFApplication.requireInstance().getResources().getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Ends the view's loading state before anything else, so it ends on every
                    // reply, including code 51003, which returns without showing users or an
                    // error.
                    private void handleResponse(BaseResponse<SnsUserCenterResponseData> response) {
                        view.onPageLoaded();
                        if (response.code == 51003) {
                            return;
                        }

                        try {
                            // A null body throws here, and the catch below only prints the stack
                            // trace, so the view gets neither users nor an error.
                            List<SnsUser> resultList = response.body.getUserList();
                            // A body without a user list is shown with the same network error text
                            // as a failed request.
                            if (resultList == null) {
                                if (view != null) {
                                    view.showError(FFApplication.requireInstance().getResources().getString(R.string.net_error));
                                }
                            } else {
                                view.showUsers(resultList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
