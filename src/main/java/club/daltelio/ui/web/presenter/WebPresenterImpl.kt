/*
 * Presenter for the web view that adds nothing to BasePresenter except binding it to the
 * WebContract types.
 */
package club.daltelio.ui.web.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.web.contract.WebContract.WebPresenter
import club.daltelio.ui.web.contract.WebContract.WebView2

class WebPresenterImpl(view: WebView2) : BasePresenter<WebView2>(view), WebPresenter {}
