/*
 * Loads the CF Looks comment list page by page, reading pageNo and pageSize from the view on each
 * call. Each loadComments fires two requests with the same page: a message-center comments call
 * whose reply is discarded, then the club-sns comment list, whose reply drives the view's empty,
 * load-more, list or error state. Both subscriptions are bound to the view's lifecycle, so the
 * view must be an RxAppCompatActivity or the cast throws.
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
import club.daltelio.ui.message.cflooks.contract.MessageCommentContract
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class CommentPresenter constructor(view: MessageCommentContract.View2) : BasePresenter<MessageCommentContract.View2>(view), MessageCommentContract.Presenter {
    override fun loadComments() {
        loadCFLooksComments()
        val params = HashMap<String, Any>()
        params["pageNo"] = view.pageNo
        params["pageSize"] = view.pageSize
        RetrofitManager.getDefaultRetrofit()
            .create(CFLooksMessageApi::class.java)
            .getCommentListData(params).bindToLifecycle(view as RxAppCompatActivity)
                .loadingView(view)
                .filter {
                    // Code 23103 on page 1 means there is nothing at all: the page is settled,
                    // shown empty, and false drops the response so the observer never receives it.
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
            .subscribe(object : ResponseObserver<SnsMessageCommentReponseData>() {
                override fun onSuccess(data: SnsMessageCommentReponseData?) {
                    view.onPageLoaded()
                    // Example: pageNo 1 with an empty or null list shows the empty view, while
                    // pageNo 3 with an empty list calls finishLoadMore.
                    if (data?.commentInfoList != null && data.commentInfoList!!.isNotEmpty()) {
                        view.showComments(data.commentInfoList!!)
                    } else if (view.pageNo == 1) {
                        view.showEmptyView()
                    } else {
                        view.finishLoadMore()
                    }
                }

                // Errors settle the page and hand the message to the view; nothing is retried
                // here.
                override fun showError(message: String) {
                    view.onPageLoaded()
                    view.onJsMessage(message)
                }
            })
    }

    /**
     * Its result never reaches the view, and it has no loading view; uid and country are added
     * only to this request.
     */
    private fun loadCFLooksComments() {
        val params = HashMap<String, Any>()
        params["pageNo"] = view.pageNo
        params["pageSize"] = view.pageSize
        params["uid"] = CookieHelper.getReferralUid()
        params["country"] = CountryUtils.getCountryCode()
        RetrofitManager.getDefaultRetrofit()
                .create(CFLooksMessageApi::class.java)
                .getCFLooksListData(CFLooksMessageApi.baseUrl + "comments", params).bindToLifecycle(view as RxAppCompatActivity)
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
