/*
 * Deletes a note only after the user confirms it in a dialog. deleteNote2 shows the dialog, and
 * only the confirm button sends the delete request with the note's id. DeleteResponseConsumer
 * turns a reply into callbacks, while network errors go to IgnoreErrorConsumer and so produce
 * neither onDeleted nor onFailed.
 */
package club.daltelio.ui.sns.action

import android.app.Activity
import club.daltelio.R
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.system.ConfirmDialog
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.SnsNote
import java.util.HashMap

class NoteDeleterImpl(context: Activity) : NoteDeleter {

  private val activity: Activity = context

  override fun deleteNote2(note: SnsNote, callback: NoteDeleter.DeleteCallback?) {
    confirmAndDelete(note, callback)
  }

  private fun requestDelete(note: SnsNote, callback: NoteDeleter.DeleteCallback?) {
    val map = HashMap<String, Any>()
    map["noteId"] = note.noteId
    RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java)
      .deleteNote(map)
      .subscribe(DeleteResponseConsumer(callback, note), IgnoreErrorConsumer)
  }

  private fun confirmAndDelete(note: SnsNote, callback: NoteDeleter.DeleteCallback?) {
    ConfirmDialog.showConfirmDialog(activity, activity.getString(R.string.delete_tip),
      activity.getString(R.string.delete),
      activity.getString(R.string.update_cancel),
      object : ConfirmDialog.Callback2 {
        // Cancelling sends nothing and calls no callback method.
        override fun onCancel() {
        }

        override fun onConfirm() {
          requestDelete(note, callback)
        }
      })
  }

}
