/*
 * Loads the profile user's info for the header view and starts follow or unfollow requests.
 * loadUser sends a single uid field, binds the request to the activity lifecycle and then applies
 * the loading view, which is the reverse of the order in SnsNoteListPresenter. A missing userInfo,
 * or any exception in the success path, shows the net_error string as a toast. followUser
 * delegates everything to a FollowHandler built for the given activity.
 */
package club.daltelio.ui.sns.profile.header

import android.app.Activity
import android.support.v4.util.ArrayMap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.FollowHandler
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService
import club.daltelio.ui.sns.profile.contract.ProfileContract
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class SnsProfilePresenter(view: ProfileContract.ProfileView) : BasePresenter<ProfileContract.ProfileView>(view), ProfileContract.ProfilePresenter {


    override fun loadUser() {
        var paramsMap: MutableMap<String, Any> = ArrayMap()
        // The uid value is the string form of whatever view.applyStatusBarStyle() returns.
        paramsMap.put("uid", view.applyStatusBarStyle().toString())
        var snsUserCenterInfoData = RetrofitManager.getService(ISnsUserCenterService::class.java)
                .getSnsUserCenterInfoData(paramsMap)

        // The cast throws ClassCastException if the view's context is not an RxAppCompatActivity.
        snsUserCenterInfoData.bindToLifecycle(view.context as RxAppCompatActivity)
                .withLoadingView(view).subscribe(object : ResponseObserver<SnsUserCenterResponseData?>() {

            override fun onSuccess(data: SnsUserCenterResponseData?) {
                try {
                    // The safe call means a null response and a null userInfo both take this
                    // branch.
                    if (data?.userInfo == null) {
                        view?.showToast(FFApplication.helper.getInstance().resources.getString(R.string.net_error))
                    } else {
                        // The !! is needed because the mutable property cannot be smart-cast after
                        // the null check.
                        view.onUserFollowed(data?.userInfo!!)
                    }
                } catch (e: Exception) {
                    // This also catches exceptions thrown by the view's own onUserFollowed. They
                    // are logged under "sns_get" and the user sees the generic net_error text.
                    e.printStackTrace()
                    XlogManager.logInfo("sns_get", e.message)
                    view.showToast(FFApplication.helper.getInstance().resources.getString(R.string.net_error))
                }

            }


            override fun showError(message: String) {
                // Shows the error message passed to showError as it is, not the net_error
                // resource.
                view?.showToast(message)
            }
        })
    }


    /**
     * 关注用户
     *
     * @param snsUser                关注对象
     * @param isFollow               true:关注;false:取消关注
     */
    override fun followUser(activity: Activity, snsUser: SnsUser, isFollow: Boolean, followStatusChangedListener: FollowAction.FollowCallback) {
        // A new handler is created on each call, using the activity passed in rather than
        // view.context.
        val followHandler: FollowHandler = FollowHandler(activity)
        followHandler.followUser(snsUser, isFollow, followStatusChangedListener)
    }


}
