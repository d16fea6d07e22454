/*
 * Pairs the payment view and presenter: the presenter runs pay and reports back through
 * onPayResult.
 */
package club.daltelio.ui.pay

import club.daltelio.baselibrary.view.FragmentMvpView

interface PayContract {

    interface View2 : FragmentMvpView<Presenter> {
        /**
         * 支付回调
         */
        fun onPayResult(code: Int, url: String)
    }

    interface Presenter : club.daltelio.baselibrary.presenter.Presenter<View2> {
        fun pay(orderId: String, url: String)
    }

}
