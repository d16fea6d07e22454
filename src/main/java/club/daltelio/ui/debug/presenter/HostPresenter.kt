/*
 * Presenter for the host screen. It is a BasePresenter over the fragment view and adds nothing
 * further.
 */
package club.daltelio.ui.debug.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.debug.contract.HostContract

internal class HostPresenter(view: HostContract.HostPresenterContract) : BasePresenter<HostContract.HostPresenterContract>(view), HostContract.HostView
