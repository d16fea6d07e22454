/*
 * Loads one note for the detail page and passes like and delete actions on. loadSnsDetail wraps
 * the request between the view's onReload and onPageLoaded calls and sends the note id taken from
 * the view. It then either shows the note or shows error 204 with the network error text. Likes
 * and deletes go to a new NoteLikeHandler or NoteDeleterImpl on each call.
 */
package club.daltelio.ui.sns.index.presenter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.presenter.BasePresenter;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.RetrofitManager;
import club.daltelio.ui.sns.action.NoteDeleter;
import club.daltelio.ui.sns.action.NoteDeleterImpl;
import club.daltelio.ui.sns.action.NoteLikeHandler;
import club.daltelio.ui.sns.index.contract.SnsContract;
import club.daltelio.ui.sns.index.dataservice.ISnsDataService;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.model.SnsResponseData;

import io.reactivex.Observer;

import java.util.Map;

public class SnsPresenter extends BasePresenter<SnsContract.View2> implements SnsContract.Presenter{
    public SnsPresenter(SnsContract.View2 view) {
        super(view);
    }

    @Override
    public void openNoteActions(Activity activity, SnsNote note, NoteDeleter.DeleteCallback callback) {
        // A new deleter is created for each call and bound to the Activity passed in; the callback
        // goes straight to deleteNote2.
        NoteDeleterImpl deleter = new NoteDeleterImpl(activity);
        deleter.deleteNote2(note, callback);
    }

    @Override
    public void processNote(SnsNote note) {
        new NoteLikeHandler().likeNote(note);
    }

    @Override
    public void loadSnsDetail() {
        view.onReload();
        Map<String, Object> map = new ArrayMap<>();
        // String.valueOf turns a null id into the text "null" instead of leaving the value null.
        map.put("noteId", String.valueOf(view.getNoteId()));
        // Each call sends a new request. The anonymous observer below reports the result through
        // the presenter's view field.
        RetrofitManager.INSTANCE.getService(ISnsDataService.class)
                .getSnsDetailData(map)
                .subscribe(new Observer<BaseResponse<SnsResponseData>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<SnsResponseData> response) {
                        handleSnsDetail(response);
                    }

                    // A failed request and a missing note both end with code 204 and the same
                    // net_error text, so the view cannot tell them apart.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("SnsPresenter", "e" + e.getMessage());
                        view.onPageLoaded();
                        if (view != null) {
                            view.showError(204, FFApplication.requireInstance().getResources().getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // The loading state is ended before the try block, so it is cleared whether
                    // the note is shown, an error is shown or an exception is thrown.
                    public void handleSnsDetail(BaseResponse<SnsResponseData> subBasicResponse) {
                        view.onPageLoaded();
                        try {
                            final SnsNote note = subBasicResponse.body.getNoteInfo();
                            if (note != null) {
                                view.showNoteDetail(note);
                            } else {
                                if (view != null) {
                                    view.showError(204, FFApplication.requireInstance().getResources().getString(R.string.net_error));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, such as one from a null body, is only printed,
                            // and no error reaches the view.
                            e.printStackTrace();
                        }

                    }

                });
    }
}
