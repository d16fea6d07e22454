/*
 * Builds the channel-list request from the referral uid and country code. It runs the request
 * bound to the activity's lifecycle with a loading view, then gives the view a list to show. A
 * response with code 4001 also calls the view's showError on its way through. Both success and
 * failure end in showChannels, which falls back to four placeholder channels when the data is null
 * or empty or the request fails. The view is cast to RxAppCompatActivity and TracedPage, so it
 * must be both.
 */
package club.daltelio.ui.message.index.presenter

import android.annotation.SuppressLint
import android.support.v4.util.ArrayMap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.message.index.ChannelListContract
import club.daltelio.ui.message.index.dataservice.IMessageService
import club.daltelio.ui.message.index.model.CHANNEL_ACTIVITIES
import club.daltelio.ui.message.index.model.CHANNEL_NEWS
import club.daltelio.ui.message.index.model.CHANNEL_ORDERS
import club.daltelio.ui.message.index.model.CHANNEL_WALLET
import club.daltelio.ui.message.index.model.ChannelModel
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class MessagePresenterImpl(view: ChannelListContract.ChannelListView) : BasePresenter<ChannelListContract.ChannelListView>(view), ChannelListContract.ChannelListPresenter {

    @SuppressLint("CheckResult")
    override fun loadChannels() {
        val map = ArrayMap<String, Any>()
        map["uid"] = CookieHelper.getReferralUid()
        map["country"] = CountryHelper.getCountryCode()

        // bindToLifecycle ends the subscription together with the activity; the cast throws if the
        // view is not an RxAppCompatActivity.
        val observable = RetrofitManager.getDefaultRetrofit().create(IMessageService::class.java).getMessageChannelList(map).bindToLifecycle(view as RxAppCompatActivity)
        observable.loadingView(view as TracedPage).map {
            // The response passes through unchanged. A code of 4001 additionally triggers the
            // view's showError, which in MessageActivity shows a toast and opens login, and the
            // observer still receives the response afterwards.
            if (it.code == 4001) {
                view.showError(it.message)
            }
            it
        }.subscribe(object : ResponseObserver<List<ChannelModel>>() {
            override fun onSuccess(data: List<ChannelModel>?) {
                val defaultChannels = defaultChannels(data)
                view.showChannels(defaultChannels)
            }


            // A failed request still fills the list: with null data the view receives the
            // placeholder channels instead of an empty screen.
            override fun showError(message: String) {
                initOnce()
                val defaultChannels = defaultChannels(null)
                view.showChannels(defaultChannels)
            }
        })
    }


    /**
     * A non-empty list is returned as it is. Null or empty input gives four channels in the order
     * news, activities, wallet, orders, each with 0 unread and the "has_no_message" subtitle.
     */
    private fun defaultChannels(channelList: List<ChannelModel>?): List<ChannelModel> {
        if (channelList == null || channelList.isEmpty()) {
            val channels = mutableListOf<ChannelModel>()
            var channel = ChannelModel()
            channel.title = CHANNEL_NEWS
            channel.unread = 0
            channel.sub_title = FFApplication.getInstance().getString(R.string.has_no_message)
            channels.add(channel)

            channel = ChannelModel()
            channel.title = CHANNEL_ACTIVITIES
            channel.unread = 0
            channel.sub_title = FFApplication.getInstance().getString(R.string.has_no_message)
            channels.add(channel)

            channel = ChannelModel()
            channel.title = CHANNEL_WALLET
            channel.unread = 0
            channel.sub_title = FFApplication.getInstance().getString(R.string.has_no_message)
            channels.add(channel)

            channel = ChannelModel()
            channel.title = CHANNEL_ORDERS
            channel.unread = 0
            channel.sub_title = FFApplication.getInstance().getString(R.string.has_no_message)
            channels.add(channel)
            return channels
        }
        return channelList
    }
}
