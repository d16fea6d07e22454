/*
 * Lets the user turn an image and crop it to a square, then hands the result back to the caller.
 * onPostInit first loads the image named by the uri field into the uCrop view, then wires the
 * header. The done button crops the image into a cache JPEG and returns its Uri in the "uri" extra
 * with RESULT_OK, or returns RESULT_CANCELED if the crop fails.
 */
package club.daltelio.ui.sns.avatar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Toast
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.VectorCompatTextView
import club.daltelio.widget.CustomTitleLinearLayout
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.UCropView
import java.io.File

/**
 * Crops the image given by the "uri" extra to a square and returns the cropped image's uri as result.
 */
@Route(paths = ["/crop_image"])
class CropImageActivity : BaseMVPActivity<AvatarContract.Presenter>(), AvatarContract.View2 {

  /**
   * Filled from the "uri" intent extra by CropImageActivity$$Router, and parsed as a Uri in
   * setupCropView.
   */
  @JvmField
  var uri: String? = null

  override fun createPresenter(): AvatarContract.Presenter {
    return CropPresenter(this)
  }

  override fun getLayoutId(): Int = R.layout.activity_crop_image

  override fun onPostInit() {
    super.onPostInit()
    setupCropView()
    setupHeader()
  }

  private fun setupHeader() {

    findViewById<CustomTitleLinearLayout>(R.id.header).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
      override fun onBackClicked() {
        finish()
      }

      override fun onRightClicked() {
        val cropImageView = findViewById<UCropView>(R.id.crop_view).cropImageView
        // The image is compressed as a JPEG at quality 90 on the 0–100 scale and written to the
        // output Uri given in setImageUri.
        cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90, object :
            BitmapCropCallback {
          override fun onBitmapCropped(
              resultUri: Uri,
              imageWidth: Int,
              imageHeight: Int
          ) {
            val intent = Intent()
            // The result is put as a Uri Parcelable, while the input "uri" extra is read as a
            // String.
            intent.putExtra("uri", resultUri)
            setResult(Activity.RESULT_OK, intent)
            finish()

          }

          // A failure is logged and ends with RESULT_CANCELED and no data, the same code the
          // caller gets when the user leaves with back.
          override fun onCropFailure(t: Throwable) {
            XlogManager.logInfo("crop_init",t.message)
            setResult(Activity.RESULT_CANCELED)
            finish()
          }
        })
      }
    })
    // The right-hand action is shown and given the done layout only after its click listener has
    // been attached.
    findViewById<CustomTitleLinearLayout>(R.id.header).setRightVisible(true)
    findViewById<CustomTitleLinearLayout>(R.id.header).setRightView(R.layout.title_right_done)
  }

  private fun setupCropView() {
    val imageUri = Uri.parse(uri)
    try {
      findViewById<UCropView>(R.id.crop_view).cropImageView.apply {
        // With rotation gestures off and an aspect ratio of 1, the crop window is always square,
        // and the image turns only through the rotate button.
        isRotateEnabled = false
        targetAspectRatio = 1f
        // Output is capped at the screen size; for example, on a 1080x2340 screen a square crop
        // comes out at most 1080x1080.
        setMaxResultImageSizeX(ScreenUtils.getScreenWidth())
        setMaxResultImageSizeY(ScreenUtils.getScreenHeight())
        // Every crop writes to the same cache file, so a later crop replaces an earlier result at
        // the same Uri.
        setImageUri(imageUri, Uri.fromFile(File(cacheDir, "crop_temp.jpg")))
      }
      findViewById<UCropView>(R.id.crop_view).overlayView.let {
        it.setShowCropFrame(false)
        it.setShowCropGrid(false)
        // Colour 0 is fully transparent, so the area outside the hidden crop frame is not
        // darkened.
        it.setDimmedColor(0)
      }
    } catch (e: Exception) {
      // A setup error is logged and shown as a toast, and the activity stays open.
      XlogManager.logInfo("crop_init",e.message)
      Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
    }

    findViewById<VectorCompatTextView>(R.id.rotate_btn).setOnClickListener(object :View.OnClickListener{
      override fun onClick(view: View) {

        try {
          // turn the image by -90 degrees on each click
          findViewById<UCropView>(R.id.crop_view).cropImageView.postRotate(-90f)
          // This re-fits the turned image so that it covers the crop window again.
          findViewById<UCropView>(R.id.crop_view).cropImageView.setImageToWrapCropBounds()
        } catch (npe: NullPointerException) {
          // Only a NullPointerException is caught; it is logged, and the click then has no effect.
          XlogManager.logInfo("crop_init",npe.message)
          npe.printStackTrace()
        }
      }
    })

  }


}
