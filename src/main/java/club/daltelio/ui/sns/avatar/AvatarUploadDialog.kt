/*
 * Runs the avatar change as a chain of steps: the album picker, then the crop screen, then local
 * compression into a cache file, then the presenter's upload. Both screens are started through
 * ActivityResultLauncher on the hosting BaseActivity, and each result callback starts the next
 * step. Every exit path ends in onUploadSuccess or onUploadFailure. Each of these notifies the
 * callback, hides both views and dismisses the dialog if it is still attached. The size and
 * quality limits come from the arguments bundle written by newInstance.
 */
package club.daltelio.ui.sns.avatar

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMvpFragment
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.ui.web.bridge.ResultCallback
import java.io.File

/**
 * Full-screen dialog that picks one album photo, crops it, compresses it and hands the file to the
 * presenter for upload. The outcome reaches the caller's ResultCallback through onUploadSuccess
 * or onUploadFailure.
 */
class AvatarUploadDialog : BaseMvpFragment<CropContract.Presenter>(), CropContract.View2 {
    /**
     * Defaults used when no arguments bundle is present; both are passed to
     * ImageUtils.decodeBitmapFromUri.
     */
    private var maxWidth = 640
    private var compressQuality = 90
    /**
     * Stays null unless setCallback is called, in which case outcomes still hide and dismiss the
     * dialog but notify no one.
     */
    private var callback: ResultCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_avatar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenUploadAvatarDialog)
        arguments?.let {
            // Keys must match those written in newInstance, for example newInstance(480, 80) is
            // read back here as 480 and 80.
            maxWidth = it.getInt("max_width", 640)
            compressQuality = it.getInt("compress", 90)
        }
    }

    fun setCallback(callback: ResultCallback) {
        this.callback = callback
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to the screen in onStart, when the dialog's window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        private val TAG = AvatarUploadDialog::class.java.simpleName

        fun dialogTag() = TAG

        fun newInstance(maxWidth: Int, compressQuality: Int): AvatarUploadDialog {
            return AvatarUploadDialog().apply {
                arguments = Bundle().apply {
                    putInt("max_width", maxWidth)
                    putInt("compress", compressQuality)
                }
            }
        }
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            openAlbum()
        }
    }

    @SuppressLint("CheckResult")
    private fun openAlbum() {
        val intent = Router.buildIntent(context, Uri.parse(DeepLinks.albumUrl(1)))

        // The cast requires the fragment to be hosted by a BaseActivity, otherwise it throws
        // ClassCastException.
        ActivityResultLauncher(context as BaseActivity)
            .startForResult(intent, 97)
            .subscribe({ result ->
                val data = result.data
                val photoInfos: ArrayList<PhotoInfo>? =
                    data?.getParcelableArrayListExtra("photos")
                // A missing result intent or an empty photo list, such as when the picker is left
                // without a choice, is reported as failure.
                if (photoInfos.isNullOrEmpty()) {
                    onUploadFailure()
                    return@subscribe
                }
                // Only the first returned photo is used.
                val photoInfo = photoInfos[0]
                val filePath = photoInfo.path
                if (!TextUtils.isEmpty(filePath)) {
                    openCropper(Uri.fromFile(File(filePath)))
                }
            }, { e ->
                XlogManager.logInfo("uploada_select", e.message)
                onUploadFailure()
            })
    }

    @SuppressLint("CheckResult")
    private fun openCropper(uri: Uri) {
        val intent = Router.buildIntent(context, Uri.parse(DeepLinks.cropImageUrl(uri.toString())))

        ActivityResultLauncher(context as BaseActivity).startForResult(intent, 97)
            .subscribe({ result ->
                val data = result.data
                // The crop screen returns the cropped image under the "uri" extra.
                val cropImageUri = data?.getParcelableExtra<Uri>("uri")
                // The progress bar is shown before the null check, so a cancelled crop briefly
                // flips the layout before onUploadFailure hides both views.
                showProgress()
                if (cropImageUri != null) {
                    compressAndSave(cropImageUri)
                } else {
                    onUploadFailure()
                }
            }, { e ->
                XlogManager.logInfo("uploada_open", e.message)
                onUploadFailure()
            })
    }

    private fun compressAndSave(cropImageUri: Uri) {
        // The decoded bitmap is written to the cache file and then handed to the presenter, which
        // takes over and later calls back into onUploadSuccess or onUploadFailure.
        ImageUtils.decodeBitmapFromUri(
            context,
            cropImageUri,
            maxWidth,
            compressQuality
        ).also { bitmap ->
            val file = File(context!!.cacheDir, "avatar_temp.jpg")
            ImageUtils.saveBitmapToFile(file, bitmap)
            (presenter as CropContract.Presenter).saveCroppedImage(file)
        }
    }

    override fun getWebView(): BaseWebView? {
        return null
    }

    override fun createPresenter(): CropContract.Presenter {
        return AvatarUploadPresenter(this)
    }

    /**
     * Posted through TaskRunner because it is called from result and network callbacks, and the
     * null-safe view lookup turns it into a no-op once the view is gone.
     */
    private fun showProgress() {
        TaskRunner.post(Runnable {
            view?.findViewById<RelativeLayout>(R.id.avatar_dialog)?.visibility = View.GONE
            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        })
    }

    private fun hideProgress() {
        TaskRunner.post(Runnable {
            view?.findViewById<RelativeLayout>(R.id.avatar_dialog)?.visibility = View.GONE
            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        })
    }

    /**
     * The presenter calls it after the avatar URL is accepted.
     */
    override fun onUploadSuccess() {
        // Notifies before hiding and dismissing, so the callback runs even when the dialog is no
        // longer shown.
        callback?.onSuccess()
        hideProgress()
        if (isShown && isAdded) {
            // Any exception from dismiss is logged and printed instead of propagating back into
            // the presenter's callback.
            try {
                dismiss()
            }catch (e: Exception){
                XlogManager.logInfo("uploada_suc", e.message)
                e.printStackTrace()
            }
        }
    }

    /**
     * Reached from picker and crop cancellations and errors as well as from each failing upload
     * step.
     */
    override fun onUploadFailure() {
        callback?.onFailure()
        hideProgress()
        if (isShown && isAdded) {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageId(): Int {
        return 0
    }
}
