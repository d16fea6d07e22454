/*
 * Loads one page of the user's liked notes, using the view's page number and page size, and passes
 * the list to the inherited onNotesLoaded. The filter runs before the observer. When the response
 * code matches getRequestCode(), it resets the list on page 1 and otherwise ends the load-more
 * state.
 */
package club.daltelio.ui.sns.profile.header

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.profile.contract.NoteListContract
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class LikedSnsPresenter(view: NoteListContract.NoteListView) : BaseProfilePresenter(view) {

  override fun loadNotes() {
    RetrofitManager.getService(ISnsDataService::class.java).getLikedSnsListData(ArrayMap<String, Any>().apply {
      // The "uid" parameter is filled from view.getLastId().
      put("uid", view.getLastId().toString())
      put("pageNo", view.getPage().toString())
      put("pageSize", view.getPageSize().toString())
    }).withLoadingView(view).bindToLifecycle(view.context as RxAppCompatActivity).filter {
      //第一页先重置列表，否则结束加载更多
      if (it.code == getRequestCode() && view.getPage() == 1) view.onPageRefresh()
      else if (it.code == getRequestCode()) view.onPageLoaded()
      // Always returns true, so the filter only has side effects and every response reaches the
      // observer.
      return@filter true
    }.subscribe(object : ResponseObserver<SnsResponseData>() {
      override fun onSuccess(t: SnsResponseData?) {
        try {
          // Exceptions thrown while handing over the list are caught and printed, not thrown out
          // of onSuccess.
          onNotesLoaded(t?.noteList)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      override fun showError(message: String) {
        view.onJsMessage(message)
      }

    })
  }
}
