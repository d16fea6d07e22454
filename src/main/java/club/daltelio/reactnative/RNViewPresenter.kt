/*
 * Presenter for RnPageView that keeps the view it is given and otherwise uses BasePresenter's
 * behavior.
 */
package club.daltelio.reactnative

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter

class RNViewPresenter(view: RnPageContracts.RnPageView) : BasePresenter<RnPageContracts.RnPageView>(view), RnPageContracts.RnPagePresenter {
    private val view2: RnPageContracts.RnPageView = view
}
