/*
 * Shared presenter logic for profile note lists. The delete, like and follow calls each build a
 * new helper and pass the work to it. onNotesLoaded takes one loaded page, appends it to the view
 * and, unless it is an error or an empty first page, passes it to refreshNotes, which dispatches
 * on the view's layout mode.
 */
package club.daltelio.ui.sns.profile.header

import android.app.Activity
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.FollowHandler
import club.daltelio.ui.sns.action.NoteDeleter
import club.daltelio.ui.sns.action.NoteDeleterImpl
import club.daltelio.ui.sns.action.NoteLikeHandler
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.contract.NoteListContract
import club.daltelio.ui.sns.profile.model.SnsUser

abstract class BaseProfilePresenter(view: NoteListContract.NoteListView) : BasePresenter<NoteListContract
.NoteListView>(view), NoteListContract.NoteListPresenter {

    private val requestCode = 51003

    protected fun getRequestCode(): Int {
        return requestCode
    }

    override fun confirmDeleteNote(activity: Activity, note: SnsNote, listener: NoteDeleter.DeleteCallback?) {
        val deleter = NoteDeleterImpl(activity)
        deleter.deleteNote2(note, listener)
    }

    override fun bindNote(note: SnsNote) {
        val noteLikeHandler = NoteLikeHandler()
        noteLikeHandler.likeNote(note)
    }


    override fun toggleFollow(activity: Activity, user: SnsUser, follow: Boolean, listener: FollowAction
    .FollowCallback) {
        val followHandler = FollowHandler(activity)
        followHandler.followUser(user, follow, listener)
    }

    protected fun onNotesLoaded(snsNotes: List<SnsNote>?) {
        // getPage is read first with !!, so this method needs an attached view even when the
        // result is null.
        val page = view!!.getPage()
        // A null list is treated as a network error; an empty first page shows the empty state
        // below.
        if (snsNotes == null) {
            view?.onJsMessage(FFApplication.helper.context.resources.getString(R.string.net_error))
            return
        }
        // The notes are appended before the empty and layout checks, so refreshNotes below
        // receives a page that is already in the view's list.
        view!!.appendNotes(snsNotes)
        if (page == 1 && snsNotes.isEmpty()) {
            view?.showEmptyState()
            return
        }
        refreshNotes(snsNotes)

        // Elvis binds tighter than <. With a page size of 20, a 7-note page calls onPageRefresh
        // and a full 20-note page does not. A null view compares against 0, so it never calls it.
        if (snsNotes.size < view?.getPageSize() ?: 0) {
            view?.onPageRefresh()
        }
    }

    // Layout modes other than 100 and 200 do nothing, and in mode 100 a null list becomes an empty
    // group list.
    override fun refreshNotes(snsNotes: List<SnsNote>?) {
        val resultType = view!!.getLayoutMode()
        when (resultType) {
            100 -> {
                val pairedNotes = pairNotes(snsNotes)
                view!!.showNoteGroups(pairedNotes)
            }
            200 -> {
                //普通的展示方式, 没有任何特殊处理
                if (snsNotes == null) {
                    return
                }
                val snsNoteSize = snsNotes.size
                // Only note types 1 and 2 are forwarded, and any other type is skipped.
                for (i in 0..snsNoteSize - 1) {
                    val note = snsNotes[i]
                    if (note.noteType == 1) {
                        view!!.updateNote(note)
                    } else if (note.noteType == 2) {
                        view!!.prependNote(note)
                    }
                }
            }
        }
    }

    // Groups consecutive notes in twos, and the last group holds one note when the count is odd:
    // five notes a..e give [[a,b],[c,d],[e]].
    private fun pairNotes(snsNotes: List<SnsNote>?): List<List<SnsNote>> {
        if (snsNotes == null) {
            return ArrayList()
        }
        val pairedNoteList = ArrayList<List<SnsNote>>()
        var i = 0
        while (i < snsNotes.size) {
            val itemNoteList = ArrayList<SnsNote>()
            itemNoteList.add(snsNotes[i])
            if (i + 1 < snsNotes.size) {
                itemNoteList.add(snsNotes[i + 1])
            }
            pairedNoteList.add(itemNoteList)
            i += 2
        }
        return pairedNoteList
    }

}
