package club.daltelio.ui.login.index

import club.daltelio.baselibrary.presenter.BasePresenter

/**
 * Hands the view to BasePresenter and adds no behaviour of its own.
 */
class LoginIndexPresenter(view: LoginIndexContract.View2) : BasePresenter<LoginIndexContract.View2>(view), LoginIndexContract.Presenter {

}
