/*
 * Sends a like request for a note and leaves the reply to LikeObserver.
 */
package club.daltelio.ui.sns.action

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.SnsNote

class NoteLikeHandler :LikeAction{

  override fun likeNote(snsNote: SnsNote) {
    val map = ArrayMap<String, Any>()
    map["noteId"] = snsNote.noteId
    // opType is 1 when isLiked is 1 and 2 for any other value; for example, isLiked 0 gives opType
    // 2.
    map["opType"] = if (snsNote.isLiked != 1) 2 else 1
    RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java).userLikes(map)
      .subscribe(LikeObserver())
  }
}
