/*
 * Drives the new-fans page and the follow buttons on it. loadNewFans reads the view's page, fires
 * the message-center fans request whose reply is ignored, then posts the club-sns new-fans list
 * and routes its reply into the view's empty, load-more, list or error state. followUser passes
 * follow and unfollow to a FollowHandler built on the given activity, with the caller's callback.
 * Requests bind to the view's lifecycle, so the view must be an RxAppCompatActivity.
 */
package club.daltelio.ui.message.cflooks.presenter

import android.app.Activity
import club.daltelio.baselibrary.country.CountryHelper as CountryUtils
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.NewFansContract
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageNewFansReponseData
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.FollowHandler
import club.daltelio.ui.sns.profile.model.SnsUser
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class FansPresenter constructor(view: NewFansContract.View2) : BasePresenter<NewFansContract.View2>(view), NewFansContract.Presenter {
    /**
     * A new FollowHandler is made on each call; the result reaches the caller only through
     * followStatusChangedListener.
     */
    override fun followUser(activity: Activity, snsUser: SnsUser, follow: Boolean, followStatusChangedListener: FollowAction.FollowCallback) {
        FollowHandler(activity).followUser(snsUser, follow, followStatusChangedListener)
    }

    override fun loadNewFans() {
        loadFansRequest()
        val params = HashMap<String, Any>()
        params["pageNo"] = view.pageNo
        params["pageSize"] = view.pageSize
        RetrofitManager.getDefaultRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getNewFansListData(params).bindToLifecycle(view as RxAppCompatActivity)
                .loadingView(view)
                .filter {
                    // Code 23103 with pageNo 1 settles the page, shows it empty and drops the
                    // response; with pageNo 2 or later it finishes load-more and still lets the
                    // response through.
                    if (it.code == 23103 && view.pageNo == 1) {
                        view.onPageLoaded()
                        view.showEmptyView()
                        false
                    } else if (it.code == 23103) {
                        view.finishLoadMore()
                        true
                    } else {
                        true
                    }
                }
                .subscribe(object : ResponseObserver<SnsMessageNewFansReponseData>() {
                    override fun onSuccess(data: SnsMessageNewFansReponseData?) {
                        view.onPageLoaded()
                        // A non-empty userList goes to showNewFans; empty or null means no fans on
                        // page 1, or the end of the data on later pages.
                        if (data?.userList != null && data.userList!!.isNotEmpty()) {
                            view.showNewFans(data.userList!!)
                        } else if (view.pageNo == 1) {
                            view.showEmptyView()
                        } else {
                            view.finishLoadMore()
                        }
                    }

                    // Failure settles the page and shows the message from ResponseObserver to the
                    // user.
                    override fun showError(message: String) {
                        view.onPageLoaded()
                        view.onJsMessage(message)
                    }
                })

    }

    /**
     * uid comes from the referral cookie and country from CountryHelper; the reply is typed as
     * likes data, but both callbacks drop it.
     */
    private fun loadFansRequest() {
        val params = HashMap<String, Any>()
        params["pageNo"] = view.pageNo
        params["pageSize"] = view.pageSize
        params["uid"] = CookieHelper.getReferralUid()
        params["country"] = CountryUtils.getCountryCode()
        RetrofitManager.getDefaultRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCFLooksListData(CFLooksMessageApi.baseUrl + "fans", params).bindToLifecycle(view as RxAppCompatActivity)
                .map { it }
                .subscribe(object : ResponseObserver<SnsMessageLikesReponseData>() {
                    // 忽略返回结果
                    override fun onSuccess(data: SnsMessageLikesReponseData?) {
                    }

                    override fun showError(message: String) {
                    }
                })

    }

}
