/*
 * Drives the SNS index badge and popups for a view that must also be an RxDialogFragment, since
 * every request casts it to bind to its lifecycle. loadPage fetches the red dot once and then on a
 * fixed interval, and turns a positive snsFollowing count into the view's refreshing state.
 * loadData posts the SNS:Following red-dot clean request, and onRefresh asks for a charm popup for
 * the referral user. Each request ends with the bound lifecycle, and every error is dropped
 * without reaching the view.
 */
package club.daltelio.ui.sns.index.presenter

import android.annotation.SuppressLint

import club.daltelio.baselibrary.country.CountryHelper as CountryUtils
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.baselibrary.view.RxDialogFragment as RxFragment
import club.daltelio.system.UserInfo2
import club.daltelio.ui.sns.index.contract.IndexContract
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.RedDot

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class BadgePresenter(val view: IndexContract.View2): IndexContract.Presenter {

    /**
     * Polling period in milliseconds; 15000 until loadPage supplies another value.
     */
    private var intervalMs = 1000 * 15

    override fun loadPage(integer: Int?) {
        startPolling(integer)
    }

    @SuppressLint("CheckResult")
    private fun startPolling(integer: Int?) {
        // Logged-out sessions get neither the first fetch nor the polling stream.
        if (!LoginSession.isLoggedIn) return

        // A null argument falls back to 15000 ms, so loadPage(null) fetches at once and then every
        // 15 s, while loadPage(5000) fetches at 0, 5000 and 10000 ms.
        intervalMs = integer ?: (1000 * 15)
        fetchRedDot()

        // interval emits only after the first period, which is why fetchRedDot runs once above;
        // each loadPage call adds one more stream like this.
        val polling = Observable.interval(intervalMs!!.toLong(), TimeUnit.MILLISECONDS)
        polling.compose((view as RxFragment).bindToLifecycle()).subscribe(object : Consumer<Long> {
            override fun accept(aLong: Long) {
                fetchRedDot()
            }
        }, PollingErrorConsumer)
    }

    @SuppressLint("CheckResult")
    private fun fetchRedDot() {
        val redDot = RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java).redDotData

        redDot.compose((view as RxFragment).bindToLifecycle()).subscribe(object: Consumer<BaseResponse<RedDot>> {
            override fun accept(t: BaseResponse<RedDot>) {
                // A response without a body leaves the view's current state unchanged.
                if (t.body != null) {
                    view.setRefreshing(t.body.snsFollowing > 0)
                }
            }
        }, RedDotErrorConsumer)
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        val params = HashMap<String, Any>()
        params["uid"] = UserInfo2.ruid
        // The reply and any error from this request are both discarded by the no-op consumers
        // below.
        params["business"] = "SNS:Following"
        val cleanRedDotErrorConsumer = RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java)
                .cleanRedDotData(params)

        cleanRedDotErrorConsumer.compose((view as RxFragment).bindToLifecycle())
                .subscribe(CleanRedDotConsumer, SilentErrorConsumer)
    }

    @SuppressLint("CheckResult")
    override fun onRefresh() {
        val referralUid = CookieHelper.getReferralUid()

        // A referral uid of 0 means no charm request is sent at all.
        if (referralUid == 0L) return

        val params: MutableMap<String, Any> = HashMap()
        params["country"] = CountryUtils.getCountryCode()
        params["uid"] = referralUid

        val resp = RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java).requestCharmPopupDialog(params)

        resp.compose((view as RxFragment).bindToLifecycle()).subscribe(object : ResponseObserver<CharmWindowResponse>() {
            override fun onSuccess(t: CharmWindowResponse?) {
                // A null response, or one whose window is null, shows nothing.
                if (t?.window != null)
                    view.showCharmWindow(t)
            }

            override fun showError(message: String) {
                // do nothing here
            }
        })
    }

    override fun onDetach() {

    }


    private object CleanRedDotConsumer: Consumer<BaseResponse<EmptyResponse>> {
        override fun accept(t: BaseResponse<EmptyResponse>) {

        }
    }

    private object SilentErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    private object PollingErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    private object RedDotErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }
}
