/*
 * Plays a video full screen in a translucent BaseDialog whose whole content is a PreviewVideoView.
 * Each show call builds a fresh dialog and view, sizes the window to fill the screen, and hands
 * showVideo a callback that closes the dialog and hides the video.
 */
package club.daltelio.ui.sns.publish.dialog

import android.content.Context
import android.view.Window
import android.view.WindowManager
import club.daltelio.baselibrary.widget.BaseDialog
import club.daltelio.ui.sns.publish.views.PreviewVideoView
import club.daltelio.ui.video.model.VideoInfo

class PreviewDialog {

    private var dialog: BaseDialog? = null
    private var preview: PreviewVideoView? = null

    fun show(context: Context, videoInfo: VideoInfo) {
        dialog = BaseDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        preview = PreviewVideoView(context)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setContentView(preview)
        dialog?.show()

        // Playback starts only after the dialog is shown, and this callback is the only caller of
        // the private dismiss.
        preview?.showVideo(videoInfo) { dismiss() }
    }

    private fun dismiss() {
        dialog?.dismiss()
        preview?.hideVideo()
    }
}
