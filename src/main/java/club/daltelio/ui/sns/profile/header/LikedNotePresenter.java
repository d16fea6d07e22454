/*
 * Loads a page of the notes a user has liked and renders it through a LikedNoteView.
 * loadLikedNotes sends uid, page number and page size, and handleResponse passes the returned
 * notes to handleNoteList. handleNoteList chooses between an error, the empty screen and a
 * whole-page update, then renders by display mode and ends paging on a short page. followUser and
 * openNote hand their work to a new FollowHandler or NoteLikeHandler and do not touch the view.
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
import club.daltelio.ui.sns.action.NoteLikeHandler;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData;
import club.daltelio.ui.sns.profile.view.LikedNoteView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LikedNotePresenter {

    private LikedNoteView view;

    public LikedNotePresenter(LikedNoteView view) {
        this.view = view;
    }

    public void openNote(SnsNote note) {
        new NoteLikeHandler().likeNote(note);
    }

    public void followUser(Activity activity, SnsUser user, boolean following, FollowAction.FollowCallback callback) {
        new FollowHandler(activity).followUser(user, following, callback);
    }

    public void loadLikedNotes() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("uid", String.valueOf(view.getUid()));
        params.put("pageNo", String.valueOf(view.getPageNo()));
        params.put("pageSize", String.valueOf(view.getPageSize()));

        final ISnsUserCenterService service = RetrofitManager.INSTANCE.getService(ISnsUserCenterService.class);
        service.getLikedListData(params)
                .subscribe(new Observer<BaseResponse<SnsUserCenterResponseData>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseResponse<SnsUserCenterResponseData> likedNoteBaseResponse) {
                        handleResponse(likedNoteBaseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SnsPresenter", "e" + e.getMessage());

                        view.onPageLoaded();
                        if (view != null) {
                            view.showError(FFApplication.requireInstance().getResources().getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Code 51003 becomes an empty list instead of an error, so page 1 shows the
                    // empty screen and a later page calls setNoMoreData when the page size is
                    // above zero.
                    private void handleResponse(BaseResponse<SnsUserCenterResponseData> response) {
                        view.onPageLoaded();
                        if (response.code == 51003) {
                            handleNoteList(new ArrayList<SnsNote>(), true);
                            return;
                        }

                        try {
                            // A null body is caught below and only logged. A body whose note list
                            // is null reaches handleNoteList, which shows the network error.
                            List<SnsNote> resultList = response.body.getNoteList();
                            handleNoteList(resultList, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both calls in this class pass true for canLoadMore. The null check, the empty first page
     * check and the short page check only run when it is true.
     */
    public void handleNoteList(List<SnsNote> resultList, boolean canLoadMore) {
        if (canLoadMore) {
            if (resultList == null) {
                if (view != null) {
                    view.showError(FFApplication.requireInstance().getResources().getString(R.string.net_error));
                }
                return;
            }

            //结果为空时展示空界面
            if (view.getPageNo() == 1 && resultList.size() == 0) {
                view.showEmpty();
                return;
            }
            if (canLoadMore) {
                view.showNotes(resultList);
            }
        }

        // 100: notes shown in pairs, 200: notes shown one by one
        switch (view.getDisplayMode()) {
            case 100:
                view.showGridNotes(groupNotesIntoPairs(resultList));
                break;

            case 200:
                for (int i = 0; i < resultList.size(); i++) {
                    SnsNote note = resultList.get(i);
                    // In this mode, notes whose type is neither 1 nor 2 are not shown.
                    if (note.getNoteType() == 1) {
                        view.showNote(note);

                    } else if (note.getNoteType() == 2) {
                        view.showVideoNote(note);

                    }
                }

                break;
            default:
                break;
        }
        // A short page ends paging: with a page size of 20, a reply of 7 notes calls
        // setNoMoreData, while exactly 20 notes leaves more to load.
        if (canLoadMore && resultList.size() < view.getPageSize()) {
            view.setNoMoreData();
        }
    }

    /**
     * Walks the list two at a time. Five notes a to e give [a, b], [c, d], [e], so with an odd
     * count the last row holds one note, and an empty list gives an empty result.
     */
    public List<List<SnsNote>> groupNotesIntoPairs(List<SnsNote> notes) {
        List<List<SnsNote>> groupedNotes = new ArrayList<>();
        for (int i = 0; i < notes.size(); i += 2) {
            List<SnsNote> pair = new ArrayList<>();
            pair.add(notes.get(i));
            if (i + 1 < notes.size()) {
                pair.add(notes.get(i + 1));
            }
            groupedNotes.add(pair);
        }
        return groupedNotes;
    }

}
