/*
 * Gives a profile UID together with the note-list presenter that receives callbacks.
 */
package club.daltelio.ui.sns.profile.view

import club.daltelio.ui.sns.profile.contract.NoteListContract

interface ProfileUidProvider {
  /**
   * 获取 UID
   */
  fun getUid(): String

  /**
   * 获取回调Callback
   */
  fun getCallback(): NoteListContract.NoteListPresenter
}
