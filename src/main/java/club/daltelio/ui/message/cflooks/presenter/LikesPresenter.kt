/*
 * Loads the liked-items page with one request per call to the message-center likes endpoint,
 * carrying the view's page number, page size, uid and country. Code 23103 is reported to the view
 * in a map step, and the response is always passed on to the observer. Successes and failures both
 * end with onPageLoaded, and the lifecycle binding requires the view to be an RxAppCompatActivity.
 */
package club.daltelio.ui.message.cflooks.presenter

import club.daltelio.baselibrary.country.CountryHelper as CountryUtils
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.MessageLikesContract
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class LikesPresenter constructor(view: MessageLikesContract.View2) : BasePresenter<MessageLikesContract.View2>(view), MessageLikesContract.Presenter {

    override fun loadLikes() {
        val params = HashMap<String, Any>()
        params["pageNo"] = view.pageNo
        params["pageSize"] = view.pageSize
        params["uid"] = CookieHelper.getReferralUid()
        params["country"] = CountryUtils.getCountryCode()
        RetrofitManager.getDefaultRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCFLooksListData(CFLooksMessageApi.baseUrl + "likes", params).bindToLifecycle(view as RxAppCompatActivity)
                .loadingView(view)
                .map {
                    // Example: code 23103 with pageNo 1 shows the empty view, and with pageNo 2
                    // finishes load-more; either way the same response is returned for the
                    // observer.
                    if (it.code == 23103 && view.pageNo == 1) {
                        view.showEmptyView()
                    } else if (it.code == 23103) {
                        view.finishLoadMore()
                    }
                    it
                }
                .subscribe(object : ResponseObserver<SnsMessageLikesReponseData>() {
                    // The page is settled here for each delivered response before the list, empty
                    // view or load-more end is chosen.
                    override fun onSuccess(data: SnsMessageLikesReponseData?) {
                        view.onPageLoaded()
                        if (data?.likesList != null && data.likesList!!.isNotEmpty()) {
                            view.showLikes(data.likesList!!)
                        } else if (view.pageNo == 1) {
                            view.showEmptyView()
                        } else {
                            view.finishLoadMore()
                        }
                    }

                    // Failure settles the page and passes the message to the view.
                    override fun showError(message: String) {
                        view.onPageLoaded()
                        view.onJsMessage(message)
                    }
                })
    }
}
