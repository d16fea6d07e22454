/*
 * Uploads a saved avatar file in three chained requests. A pre-sign call sends the file's MD5,
 * size and type, the file is then uploaded to the returned URL, and finally the returned remote
 * path is submitted as the new avatar. Each step starts only from the previous step's success
 * callback. Every failure point calls view.onUploadFailure, and only the last request's success
 * calls view.onUploadSuccess.
 */
package club.daltelio.ui.sns.avatar

import android.annotation.SuppressLint
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.system.Md5Util
import club.daltelio.ui.sns.avatar.model.PreSign
import club.daltelio.ui.sns.publish.picker.FileUploader
import com.blankj.utilcode.util.CloseUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class AvatarUploadPresenter(
    view: CropContract.View2
) : BasePresenter<CropContract.View2>(view), CropContract.Presenter {

    @SuppressLint("CheckResult")
    override fun saveCroppedImage(file: File) {
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["bizType"] = "avatar"
        // Reads the whole file to hash it, and an empty string is sent if reading fails.
        requestBody["fileMd5"] = computeMd5(file)
        requestBody["fileSize"] = file.length()
        requestBody["fileType"] = "image/jpeg"
        RetrofitManager.getService(UploadAvatarApi::class.java)
            .preSign(requestBody)
            .subscribe(object : ResponseObserver<PreSign>() {
                override fun onSuccess(preSign: PreSign?) {
                    // A null response or an empty upload URL stops the chain as a failure.
                    if (preSign == null || preSign.uploadUrl.isEmpty()) {
                        view.onUploadFailure()
                        return
                    }
                    // The remote path, not the upload URL, is what is later submitted as the
                    // avatar.
                    uploadToOss(preSign.uploadUrl, preSign.remotePath, file)
                }

                override fun showError(message: String) {
                    view.onUploadFailure()
                }
            })
    }

    private fun uploadToOss(uploadUrl: String, remotePath: String, file: File) {
        FileUploader.uploadFileAsync(uploadUrl, file, object :FileUploader.UploadListener{
            override fun onSuccess() {
                submitAvatarUrl(remotePath)
            }

            override fun onFailure2() {
                view.onUploadFailure()
            }

            // Upload progress is ignored, since the dialog only shows an indeterminate
            // ProgressBar.
            override fun onProgress(progress: Int) {

            }
        })
    }

    @SuppressLint("CheckResult")
    fun submitAvatarUrl(uri: String) {
        val subMap: MutableMap<String, Any> = HashMap()
        // The remote path from the pre-sign response is sent under the "url" key.
        subMap["url"] = uri
        RetrofitManager.getService(UploadAvatarApi::class.java)
            .uploadAvatar(
                subMap
            )
            .subscribe(object : ResponseObserver<EmptyResponse>() {
                override fun onSuccess(emptyResponse: EmptyResponse?) {
                    view.onUploadSuccess()
                }

                override fun showError(message: String) {
                    view.onUploadFailure()
                }
            })
    }

    private fun computeMd5(file: File): String {
        var input: InputStream? = null
        // Any exception is printed and turned into an empty string instead of failing the upload.
        return try {
            input = FileInputStream(file)
            Md5Util.md5Stream(input)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            // Runs in finally, so the stream is closed on both paths, and input is still null when
            // opening the file threw.
            CloseUtils.closeIO(input)
        }
    }
}
