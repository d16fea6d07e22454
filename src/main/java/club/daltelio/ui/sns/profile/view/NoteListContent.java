/*
 * Extends SnsDetailView with a callback that receives a note after it has changed.
 */
package club.daltelio.ui.sns.profile.view;

import club.daltelio.ui.sns.detail.view.SnsDetailView;
import club.daltelio.ui.sns.index.model.SnsNote;

public interface NoteListContent extends SnsDetailView{
    void onNoteUpdated(SnsNote note);
}
