package club.daltelio.reactnative

import club.daltelio.baselibrary.BaseContract

class RNViewPresenter(view: RnPageContract.RnPageView) : BaseContract.BasePresenter<RnPageContract.RnPageView>(view), RnPageContract.RnPagePresenter {
    /**
     * Keeps its own typed reference to the view, separate from the one passed to the base
     * presenter.
     */
    private val view2: RnPageContract.RnPageView = view
}
