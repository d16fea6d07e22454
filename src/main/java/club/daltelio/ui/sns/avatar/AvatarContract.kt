/*
 * Pairs an MVP view and a presenter that declare no members beyond their base interfaces.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.view.FragmentMvpView

interface AvatarContract {
  interface View2 : FragmentMvpView<Presenter>
  interface Presenter : club.daltelio.baselibrary.presenter.Presenter<View2>
}
