/*
 * Turns the server reply to a note deletion into a NoteDeleter callback. A code of 200 reports the
 * deleted note, and any other code reports failure; with a null callback nothing is told.
 */
package club.daltelio.ui.sns.action

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.ui.sns.index.model.SnsNote

internal class DeleteResponseConsumer(private val callback: NoteDeleter.DeleteCallback?, private val note: SnsNote) : io.reactivex.functions.Consumer<BaseResponse<EmptyResponse>> {
    override fun accept(response: BaseResponse<EmptyResponse>) {
      if (response.code == 200) {
        callback?.onDeleted(note)
      } else {
        callback?.onFailed()
      }
    }
  }
