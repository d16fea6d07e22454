/*
 * Loads one page of notifications and chooses between showing items, the empty view, or an
 * end-of-list state. Each response first goes through a filter keyed on code 23103 and then
 * reaches the observer. Page 1 falls back to showEmptyView and later pages to finishLoadMore in
 * both stages.
 */
package club.daltelio.ui.message.cflooks.presenter

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.NotificationsContract
import club.daltelio.ui.message.cflooks.model.SnsMessageNoticationsReponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 * CFLooks 消息 通知
 */
class NotificationsPresenter(view: NotificationsContract.View2) : BasePresenter<NotificationsContract.View2>(view), NotificationsContract.Presenter {


    override fun loadNotifications() {
        // The view owns the paging position, and this presenter only reads pageNo and pageSize.
        val params = HashMap<String, Any>()
        params["pageNo"] = view.pageNo
        params["pageSize"] = view.pageSize

        val api = RetrofitManager.getDefaultRetrofit().create(CFLooksMessageApi::class.java)
        api.getNotificationsListData(params).bindToLifecycle(view as RxAppCompatActivity).loadingView(view).
                filter {
                    // code 23103 on the first page: nothing to show, so the empty view replaces the result
                    when {
                        it.code == 23103 && view.pageNo == 1 -> {
                            view.onPageLoaded()
                            view.showEmptyView()
                            false
                        }
                        // On a later page the code only ends load-more and still passes the
                        // response on. For example, on pageNo 3 finishLoadMore runs here, and it
                        // runs again if onSuccess then gets an empty list.
                        it.code == 23103 -> {
                            view.finishLoadMore()
                            true
                        }
                        else -> true
                    }
                }.
                subscribe(object : ResponseObserver<SnsMessageNoticationsReponseData>() {
                    override fun onSuccess(t: SnsMessageNoticationsReponseData?) {
                        view.onPageLoaded()
                        // A null response and a null list both fall into the empty branch below.
                        val notificationsList = t?.notificationsList
                        if (notificationsList != null && !notificationsList.isEmpty()) {
                            view.showNotifications(notificationsList)
                        } else {
                            // With no items, page 1 shows the empty view, and later pages post the
                            // no_more_message string and end load-more.
                            if (view.pageNo == 1) {
                                view.showEmptyView()
                            } else {
                                view.onJsMessage(FFApplication.helper.context.resources.getString(R.string.no_more_message))
                                view.finishLoadMore()
                            }
                        }
                    }

                    // Errors neither show the empty view nor call finishLoadMore, so paging state
                    // is left as it was.
                    override fun showError(message: String) {
                        view.onPageLoaded()
                        view.onJsMessage(message)
                    }
                })
    }
}
