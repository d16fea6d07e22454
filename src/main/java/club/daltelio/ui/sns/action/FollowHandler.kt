/*
 * Follows or unfollows a user for an activity. It logs a click event first, then sends the follow
 * request at once, or, for an unfollow, only after a confirm dialog. followUser stores the user,
 * flag and callback in fields, and sendFollowRequest reads them later, so the request uses
 * whatever the latest followUser call stored. The caller learns the result through FollowCallback.
 */
package club.daltelio.ui.sns.action

import android.app.Activity
import android.support.v4.util.ArrayMap
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.NativeStatQueue
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.system.ConfirmDialog
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.profile.model.SnsUser
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Hashtable

class FollowHandler(context: Activity) : FollowAction {
  private val activity: Activity = context
  private var userId: Long = 0
  private var follow: Boolean = false
  private var user: SnsUser? = null
  private var callback: FollowAction.FollowCallback? = null

  override fun followUser(snsUser: SnsUser, follow: Boolean, callback: FollowAction.FollowCallback?) {
    this.user = snsUser
    this.userId = snsUser.uid
    this.follow = follow
    this.callback = callback

    // The event is logged before any dialog, so an unfollow that is later cancelled still produces
    // a click event.
    trackFollowClick(snsUser.uid, follow)

    if (!follow) {
      showUnfollowConfirm(snsUser)
    } else {
      sendFollowRequest()
    }
  }

  private fun trackFollowClick(uid: Long, follow: Boolean) {
    val map = Hashtable<String, Any>()
    map["et"] = "click"
    map["o"] = "post_follow"
    map["ot"] = "button"
    map["url"] = uid
    // bs is 1 for follow and 0 for unfollow.
    map["bs"] = if (follow) 1 else 0
    NativeStatQueue.addEvent(map, activity)
  }


  private fun sendFollowRequest() {
    val map = ArrayMap<String, Any>()
    map["uid"] = userId
    // opType is 1 when follow is true and 2 otherwise; for example, a confirmed unfollow sends uid
    // with opType 2.
    map["opType"] = if (follow) 1 else 2
    RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java)
      .userFollow(map)
      .subscribe(object : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(data: Any) {
          handleFollowResponse(data as BaseResponse<EmptyResponse>)
        }

        private fun handleFollowResponse(data: BaseResponse<EmptyResponse>) {
          // Only a code of 200 reports the change; any other code calls neither callback method.
          if (data.code == 200 && callback != null) {
            callback?.followChanged(follow)
          }
        }

        override fun onError(e: Throwable) {
          callback?.followFailed(e)
        }

        override fun onComplete() {

        }
      })
  }


  private fun showUnfollowConfirm(user: SnsUser) {
    ConfirmDialog.showConfirmDialog(activity,
      String.format(activity.getString(R.string.unfollow_user), user.userName),
      activity.getString(R.string.unfollow),
      activity.getString(R.string.update_cancel),
      object : ConfirmDialog.Callback2 {
        override fun onCancel() {}

        // Only confirming sends the request; cancelling sends nothing and calls no callback.
        override fun onConfirm() {
          sendFollowRequest()
        }
      }
    )
  }
}
