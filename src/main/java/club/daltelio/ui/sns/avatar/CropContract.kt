package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.view.FragmentMvpView
import java.io.File

/**
 * A separate contract for a view with loading state. Its presenter takes a possibly null cropped
 * file.
 */
interface CropContract {
  interface View2 : FragmentMvpView<Presenter> {

    fun showLoading()

    fun hideLoading()
  }

  interface Presenter : club.daltelio.baselibrary.presenter.Presenter<View2> {

    fun saveCroppedImage(croppedImageFile: File)
  }
}
