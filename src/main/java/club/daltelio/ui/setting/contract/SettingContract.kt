/*
 * Pairs the settings presenter, which handles taps and activity attachment, with a fragment view
 * typed to that presenter.
 */
package club.daltelio.ui.setting.contract

import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.FragmentMvpView

interface SettingContract {

    interface Presenter : club.daltelio.baselibrary.BaseContract.Presenter<View2> {

        fun onTap()

        fun onAttach(baseActivity: BaseActivity)
    }

    interface View2 : FragmentMvpView<club.daltelio.ui.setting.contract.SettingContract.Presenter>
}
