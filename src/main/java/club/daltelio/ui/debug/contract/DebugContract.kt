/*
 * Debug screen roles: DebugPresenterContract is the fragment MVP view, and DebugView is the
 * presenter bound to it.
 */
package club.daltelio.ui.debug.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView

interface DebugContract {
    interface DebugPresenterContract : FragmentMvpView<DebugView>
    interface DebugView : BaseContract.Presenter<DebugPresenterContract>
}
