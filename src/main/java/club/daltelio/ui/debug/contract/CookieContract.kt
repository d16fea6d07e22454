/*
 * Cookie screen roles: CookiePresenterContract is the fragment MVP view, and CookieView is the
 * presenter bound to it.
 */
package club.daltelio.ui.debug.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView

interface CookieContract {
    interface CookiePresenterContract : FragmentMvpView<CookieView>
    interface CookieView : BaseContract.Presenter<CookiePresenterContract>
}
