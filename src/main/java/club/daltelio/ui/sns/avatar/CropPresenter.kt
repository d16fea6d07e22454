/*
 * A presenter whose behaviour comes entirely from BasePresenter, built around the crop view.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.presenter.BasePresenter

internal class CropPresenter(view:AvatarContract.View2) :
  AvatarContract.Presenter,BasePresenter<AvatarContract.View2>(view)
