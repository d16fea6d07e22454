/*
 * Declares the presenter and view pair for language and A/B test loading: the presenter fetches
 * each, and SplashPresenter hands results back through showLanguage and showAbTestData.
 */
package club.daltelio.ui.splash.contract

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.BaseContract.Presenter as IPresenter
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.splash.model.Language

class SplashContract {
    interface Presenter : IPresenter<View2> {
        fun loadLanguageConfig()
        fun loadAbTestData()
    }

    interface View2 : FragmentMvpView<Presenter> {
        fun showLanguage(language: Language)
        fun showAbTestData(abTestData: ABTestData)
    }
}
