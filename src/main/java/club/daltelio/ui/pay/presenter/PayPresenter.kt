package club.daltelio.ui.pay.presenter

import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.pay.PayContract
import club.daltelio.ui.pay.dataservice.IPayService
import club.daltelio.ui.pay.model.PayInfo
import io.reactivex.functions.Consumer
import java.util.HashMap

class PayPresenter(view: PayContract.View2) : BasePresenter<PayContract.View2>(view), PayContract.Presenter {

    override fun pay(orderId: String, url: String) {
        val map = HashMap<String, Any>()
        map["order_name"] = orderId
        map["url"] = url
        val service = RetrofitManager.getDefaultRetrofit().create(IPayService::class.java)
        // No lifecycle binding, so the callback can arrive after the view is gone; view is read
        // null-safely for that reason.
        service.getBackPage(map).subscribe(object : Consumer<PayInfo> {
            override fun accept(payInfo: PayInfo?) {
                // A null PayInfo means no callback.
                if (payInfo != null) {
                    val code = payInfo.code
                    val url = payInfo.url
                    view?.onPayResult(code, url)
                }
            }
        }, Consumer<Throwable> {
            // A failed request is answered with no operation (-1), so the page stays as it is and
            // back works again.
            view?.onPayResult(-1, "")
        })
    }

}
