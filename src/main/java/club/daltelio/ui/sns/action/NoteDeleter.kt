/*
 * Declares note deletion that reports either the removed note or a failure through DeleteCallback.
 */
package club.daltelio.ui.sns.action

import club.daltelio.ui.sns.index.model.SnsNote

interface NoteDeleter {
  fun deleteNote2(note: SnsNote, callback: DeleteCallback?)

  interface DeleteCallback {
    fun onDeleted(note: SnsNote)

    fun onFailed()
  }

}
