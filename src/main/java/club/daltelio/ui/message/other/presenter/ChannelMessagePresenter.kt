/*
 * Loads one page of a message channel's list and hands it to the view. loadPage builds offset,
 * limit and box query values and calls IMessageDetailService with a fixed URL. It ties the request
 * to the view's activity lifecycle and loading indicator. The outcome then goes to showMessageList
 * or showError, and both paths call initOnce first.
 */
package club.daltelio.ui.message.other.presenter

import android.annotation.SuppressLint
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.message.index.model.ChannelMessageList
import club.daltelio.ui.message.other.ChannelMessageContract
import club.daltelio.ui.message.other.dataservice.IMessageDetailService
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.util.HashMap

class ChannelMessagePresenter(view: ChannelMessageContract.View) :
    BasePresenter<ChannelMessageContract.View>(view),
    ChannelMessageContract.Presenter {
    /**
     * Serves as the limit and as the multiplier that turns a page number into an offset.
     */
    private val pageSize = 10
    private var detailUrl = NetworkHelper.baseUrl + "gw/cf-member/msgbox/getMsgList"
    @SuppressLint("CheckResult")
    override fun loadPage(box: String?, page: Int) {
        val map = HashMap<String, Any>()
        // Pages count from zero: page 2 gives offset "20" and limit "10", so items 20 to 29.
        map["offset"] = (page * pageSize).toString()
        map["limit"] = pageSize.toString()
        // box must not be null, because !! throws before any request is made.
        map["box"] = box!!
        RetrofitManager.getDefaultRetrofit().create(IMessageDetailService::class.java).getMessageChannelDetail(
            detailUrl,
            map
        )
            .bindToLifecycle(view as RxAppCompatActivity)
            .loadingView(view)
            .subscribe(object : ResponseObserver<ChannelMessageList>() {
                override fun onSuccess(data: ChannelMessageList?) {
                    initOnce()
                    // A null body or a null message list shows the same network error string as a
                    // failed request.
                    data?.messageList?.let {
                        view.showMessageList(it)
                    } ?: view.showError(FFApplication.helper.context.getString(R.string.net_error))
                }

                // The server's message is ignored, and a generic string is shown instead.
                override fun showError(message: String) {
                    initOnce()
                    view.showError(FFApplication.helper.context.getString(R.string.net_error))
                }
            })
    }


}
