/*
 * Presenter for the debug screen. It is a BasePresenter over the fragment view and adds nothing
 * further.
 */
package club.daltelio.ui.debug.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.debug.contract.DebugContract

internal class DebugPresenter(view: DebugContract.DebugPresenterContract) : BasePresenter<DebugContract.DebugPresenterContract>(view), DebugContract.DebugView
