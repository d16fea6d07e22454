/*
 * Requests one page of a user's notes over Retrofit and passes the returned note list to the base
 * presenter's onNotesLoaded. The request fields all come from the view: getLastId as uid, the page
 * number and the page size, each sent as a string. Before the observer gets the response, a filter
 * tells the view whether a first page was refreshed or a later page was loaded.
 */
package club.daltelio.ui.sns.profile.header

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService
import club.daltelio.ui.sns.profile.contract.NoteListContract
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 *
 * SNS个人主页笔记列表展示层
 *
 */
class SnsNoteListPresenter(view: NoteListContract.NoteListView) : BaseProfilePresenter(view) {

    override fun loadNotes() {
        var paramsMap: MutableMap<String, Any> = ArrayMap()
        paramsMap.put("uid", view.getLastId().toString())
        paramsMap.put("pageNo", view.getPage().toString())
        paramsMap.put("pageSize", view.getPageSize().toString())
        val snsUserCenterListData = RetrofitManager.getService(ISnsUserCenterService::class.java).getSnsUserCenterListData(paramsMap)

        // The cast throws ClassCastException if the view's context is not an RxAppCompatActivity.
        // Binding ties the request to that activity's lifecycle through RxLifecycle.
        snsUserCenterListData.withLoadingView(view).bindToLifecycle(view.context as RxAppCompatActivity).filter {
            // Only a response whose code equals getRequestCode() triggers a view callback. Page 1
            // counts as a refresh, any other page as a load, and any other code triggers neither.
            if (it.code == getRequestCode() && view.getPage() == 1) {
                view.onPageRefresh()
            } else if (it.code == getRequestCode()) {
                view.onPageLoaded()
            }
            // Every item passes, so the filter only adds these view callbacks.
            return@filter true
        }.subscribe(object : ResponseObserver<SnsUserCenterResponseData?>() {

            override fun onSuccess(data: SnsUserCenterResponseData?) {
                try {
                    // The list may be null when data or its noteList is null. An exception thrown
                    // here is logged under "sns_get" and swallowed.
                    onNotesLoaded(data?.noteList)
                } catch (e: Exception) {
                    XlogManager.logInfo("sns_get", e.message)
                    e.printStackTrace()
                }

            }

            // Request failures go to onJsMessage, which the list page shows as a toast.
            override fun showError(message: String) {
                view.onJsMessage(message)
            }
        })
    }
}
