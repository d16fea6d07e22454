/*
 * Calls the charm API for a given week and pushes the results to the view. A CharmApi service is
 * obtained for each call and the week is wrapped in WeekInfo. The request is tied to the view's
 * lifecycle before anyone subscribes. The ranking request also shows the view's loading indicator;
 * the self-data request does not.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import club.daltelio.ui.sns.charmlist.CharmListContract.CharmListPresenter
import club.daltelio.ui.sns.charmlist.CharmListContract.CharmListView
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmData
import club.daltelio.ui.sns.charmlist.model.WeekInfo

class CharmListPresenterImpl(view: CharmListView) : BasePresenter<CharmListView>(view), CharmListPresenter {
    override fun loadCharmingList(week: Int) {
        val service = RetrofitManager.getService(CharmApi::class.java)
        // Each call builds a new request; nothing is cached between weeks.
        val observable = service.getCharmingUserList(WeekInfo(week))
        observable.bindLifecycleIfProvider(view)
                .withLoadingView(view)
                .subscribe(object : ResponseObserver<CharmingPageData>() {
                    override fun onSuccess(t: CharmingPageData?) {
                        // A null body counts as success but changes nothing on screen.
                        if (t != null) {
                            view.showCharmingPage(t)
                        }
                    }

                    // Error text from the observer goes straight to the view's showError.
                    override fun showError(e: String) {
                        view.showError(e)
                    }
                })
    }

    override fun loadSelfCharmData(week: Int) {
        val service = RetrofitManager.getService(CharmApi::class.java)
        val observable = service.getSelfCharmData(WeekInfo(week))
        observable.bindLifecycleIfProvider(view).subscribe(object : ResponseObserver<UserWeeklyCharmData>() {
            override fun onSuccess(data: UserWeeklyCharmData?) {
                // Both the response and its currentCharmUserInfo must be present; otherwise the
                // view is left as it is.
                if (data != null && data.currentCharmUserInfo != null) {
                    view.showSelfCharmInfo(data.currentCharmUserInfo)
                }
            }

            override fun showError(e: String) {
                view.showError(e)
            }
        })
    }
}
