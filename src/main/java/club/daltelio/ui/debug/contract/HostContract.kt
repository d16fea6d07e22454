/*
 * Host screen roles: HostPresenterContract is the fragment MVP view, and HostView is the presenter
 * bound to it.
 */
package club.daltelio.ui.debug.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView

interface HostContract {
    interface HostPresenterContract : FragmentMvpView<HostView>
    interface HostView : BaseContract.Presenter<HostPresenterContract>
}
