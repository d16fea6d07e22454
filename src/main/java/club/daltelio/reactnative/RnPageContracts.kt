/*
 * Pairs a fragment-based view with its presenter type, forming the RN page's MVP contract.
 */
package club.daltelio.reactnative

import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.view.FragmentMvpView

interface RnPageContracts {
	interface RnPageView : FragmentMvpView<RnPagePresenter>
	interface RnPagePresenter : Presenter<RnPageView>
}
