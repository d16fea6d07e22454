package club.daltelio.ui.sns.index.contract;

import android.app.Activity;

import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.view.FragmentMvpView;
import club.daltelio.ui.sns.action.NoteDeleter;
import club.daltelio.ui.sns.index.model.SnsNote;

/**
 * Contract for the note detail screen, linking the detail view with its presenter.
 */
public interface SnsContract {

    interface View2 extends FragmentMvpView<Presenter> {
        /**
         * get argument noteId from sns details Activity
         */
        String getNoteId();

        /**
         * show sns details
         */
        void showNoteDetail(SnsNote note);


        /**
         * errorType is a caller-chosen code; the presenter passes 204 for both network failure and
         * a missing note.
         */
        void showError(int errorType, String errorMsg);
    }

    interface Presenter extends BaseContract.Presenter<View2> {

        /**
         * Get detail data of sns
         */
        void loadSnsDetail();

        /**
         * Like a note
         */
        void processNote(SnsNote note);

        /**
         * Open note actions
         */
        void openNoteActions(Activity embedTransaction ,SnsNote note, NoteDeleter.DeleteCallback callback);
    }
}
