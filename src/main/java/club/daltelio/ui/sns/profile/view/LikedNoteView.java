/*
 * Supplies the liked-note query values and display mode to LikedNotePresenter. It takes the
 * results as an error, the empty screen, a whole page, paired rows or single notes, and is told
 * when paging ends.
 */
package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.ui.sns.index.model.SnsNote;

import java.util.List;

public interface LikedNoteView extends TracedPage {

    long getUid();

    int getPageNo();

    int getPageSize();

    void showError(String msg);

    void showNote(SnsNote note);
    void showVideoNote(SnsNote note);

    void showNotes(List<SnsNote> notes);
    void showEmpty();
    void setNoMoreData();
    void showGridNotes(List<List<SnsNote>> listList);
    int getDisplayMode();
}
