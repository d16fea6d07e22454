package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.view.FragmentMvpView
import java.io.File

/**
 * A separate contract for a view told how the avatar upload ended. Its presenter takes a possibly
 * null cropped file.
 */
interface CropContract {
  interface View2 : FragmentMvpView<Presenter> {

    fun onUploadSuccess()

    fun onUploadFailure()
  }

  interface Presenter : club.daltelio.baselibrary.presenter.Presenter<View2> {

    fun saveCroppedImage(croppedImageFile: File)
  }
}
