/*
 * Fetches the message channel list for the current referral uid and country code and hands it to
 * the view. loadChannels builds the query, creates the CFLooksMessageApi service from the default
 * Retrofit, binds the call to the view's lifecycle with a loading view, and sends the outcome to
 * showChannels, to showEmptyView, or on error to onPageLoaded followed by onJsMessage.
 */
package club.daltelio.ui.message.cflooks.presenter

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.message.cflooks.api.CFLooksMessageApi
import club.daltelio.ui.message.cflooks.contract.ChannelContract
import club.daltelio.ui.message.index.model.ChannelModel
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 * CFLooks 消息 频道
 */
class ChannelPresenter(view: ChannelContract.View2) : BasePresenter<ChannelContract.View2>(view), ChannelContract.Presenter {

    override fun loadChannels() {
        // The query holds only uid and country, and no paging parameters are sent.
        val params = ArrayMap<String, Any>()

        params["uid"] = CookieHelper.getReferralUid()
        params["country"] = CountryHelper.getCountryCode()

        val api = RetrofitManager.getDefaultRetrofit().create(CFLooksMessageApi::class.java)
        // The view object must also be an RxAppCompatActivity or this cast throws
        // ClassCastException; the request is then bound to that activity's lifecycle.
        api.getCFMessageChannelList(params).bindToLifecycle(view as RxAppCompatActivity).loadingView(view).
                subscribe(object : ResponseObserver<List<ChannelModel>>() {
                    override fun onSuccess(result: List<ChannelModel>?) {
                        // A null result and an empty list are handled alike, and both show the
                        // empty view.
                        if (result != null && !result.isEmpty()) {
                            view.showChannels(result)
                        } else {
                            view.showEmptyView()
                        }
                    }

                    // Errors end the loading state and pass the text on, but they never show the
                    // empty view.
                    override fun showError(message: String) {
                        view.onPageLoaded()
                        view.onJsMessage(message)
                    }
                })
    }
}
