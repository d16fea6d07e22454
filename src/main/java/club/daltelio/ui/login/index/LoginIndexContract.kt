/*
 * Pairs the login index view and presenter types on top of the base MVP contracts.
 */
package club.daltelio.ui.login.index

import club.daltelio.baselibrary.BaseContract.Presenter as IPresenter
import club.daltelio.baselibrary.view.FragmentMvpView

interface LoginIndexContract {

    interface View2 : FragmentMvpView<Presenter>

    interface Presenter : IPresenter<View2>

}
