/*
 * Defines the presenter and view interfaces for a paged note list. The view gives its paging state
 * (last id, page, page size and layout mode) for the presenter to read when it loads. Results come
 * back to the view as appended notes, grouped rows, single-note updates or an empty state. The
 * presenter also confirms note deletion, binds likes and toggles follows.
 */
package club.daltelio.ui.sns.profile.contract

import android.app.Activity
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.NoteDeleter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

class NoteListContract {

    interface NoteListPresenter : BaseContract.Presenter<NoteListView> {
        fun loadNotes()
        fun refreshNotes(notes: List<SnsNote>?)
        fun confirmDeleteNote(
            activity: Activity,
            snsNote: SnsNote,
            callback: NoteDeleter.DeleteCallback?
        )

        fun bindNote(snsNote: SnsNote)
        fun toggleFollow(
            activity: Activity,
            user: SnsUser,
            follow: Boolean,
            callback: FollowAction.FollowCallback
        )
    }

    interface NoteListView : FragmentMvpView<NoteListPresenter> {
        fun getLastId(): Long

        fun getPage(): Int

        fun getPageSize(): Int

        fun getLayoutMode(): Int
        
        fun appendNotes(notes: List<SnsNote>)
        fun updateNote(note: SnsNote)
        fun showNoteGroups(notesList: List<List<SnsNote>>)
        fun showEmptyState()
        fun onPageRefresh()
        fun prependNote(note: SnsNote)
    }
    
}
