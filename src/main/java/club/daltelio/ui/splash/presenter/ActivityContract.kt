/*
 * Minimal contract for SplashActivity: the view adds no methods, and the presenter adds only
 * attachActivity, called in onCreate after the ad check.
 */
package club.daltelio.ui.splash.presenter

import club.daltelio.baselibrary.BaseContract.Presenter as IPresenter
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.FragmentMvpView

interface ActivityContract {
    interface View2 : FragmentMvpView<Presenter>

    interface Presenter : IPresenter<View2> {
        fun attachActivity(activity: BaseActivity)
    }
}
