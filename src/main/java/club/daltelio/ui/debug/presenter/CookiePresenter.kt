/*
 * Presenter for the cookie screen. It is a BasePresenter over the fragment view and adds no
 * behavior of its own.
 */
package club.daltelio.ui.debug.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.debug.contract.CookieContract

internal class CookiePresenter(view: CookieContract.CookiePresenterContract) : BasePresenter<CookieContract.CookiePresenterContract>(view),
    CookieContract.CookieView
