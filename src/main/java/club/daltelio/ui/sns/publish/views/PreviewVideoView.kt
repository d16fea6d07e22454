/*
 * Shows a video preview that the user can tap or drag right to dismiss, using the player's shared
 * texture view held by PlayerSurfaceHolder. showVideo stores the hide callback and VideoInfo, puts
 * a new VideoResizeTextureView into the holder, adds it to the inflated layout sized to the video,
 * and only then sets the data source. Touch handling shrinks the first child of layout while
 * dragging, and on release either calls the hide callback or animates the child back to full size.
 * The callback only reports the request to hide; hideVideo is what releases the player and hides
 * the view.
 */
package club.daltelio.ui.sns.publish.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.do_.do__5
import butterknife.BindView
import butterknife.ButterKnife
import club.daltelio.R
import club.daltelio.player.PlayerSurfaceHolder
import club.daltelio.player.VideoResizeTextureView
import club.daltelio.ui.video.model.VideoInfo

class PreviewVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField
    @BindView(R.id.layout)
    var layout: FrameLayout? = null

    private var touchStartX = 0f
    private var touchStartY = 0f
    private var hideCallback: (() -> Unit)? = null
    private var scale = 1f
    private var videoInfo: VideoInfo? = null

    /**
     * A single tap asks the owner to hide, the same as a drag released below 0.7 scale.
     */
    private val gestureDetector =
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    notifyHide()
                    return super.onSingleTapUp(e)
                }
            })

    init {
        initView()
    }

    /**
     * initPlayer must run before attachVideoView, because attachVideoView takes the texture view
     * that initPlayer has just placed in PlayerSurfaceHolder.
     */
    fun showVideo(videoInfo: VideoInfo, hide: () -> Unit) {
        this.hideCallback = hide
        this.videoInfo = videoInfo
        initPlayer()
        attachVideoView()
        PlayerSurfaceHolder.setDataSource(videoInfo.path)
    }

    private fun initView() {
        // Inflates the layout into this view itself, so ButterKnife can then bind the layout field
        // from this view's own children.
        View.inflate(context, layoutId, this)
        ButterKnife.bind(this, this)
    }

    private fun attachVideoView() {
        layout?.removeAllViews()
        val lps = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        val videoView = PlayerSurfaceHolder.getTextureView()
        videoInfo?.let {
            videoView?.setVideoSize(it.width, it.height)
        }

        layout?.addView(videoView, lps)
    }

    fun hideVideo() {
        PlayerSurfaceHolder.release()
        layout?.removeAllViews()
        visibility = View.GONE
    }

    /**
     * Returns the first child of layout to full scale over 200 ms and switches the translucent
     * drag background back to black. Setting the duration on the next line still works, because a
     * ViewPropertyAnimator starts on a later frame.
     */
    private fun restoreVideoView() {
        if (layout != null) {
            val videoView = if (layout!!.childCount > 0) layout?.do__5(0) else null
            val animator = videoView?.animate()?.scaleX(1f)?.scaleY(1f)
            layout!!.setBackgroundColor(resources.getColor(R.color.black))
            animator?.duration = 200
        }
    }

    private fun notifyHide() {
        hideCallback?.invoke()
    }

    /**
     * Returns true for every event so that this view, having taken ACTION_DOWN, also gets the MOVE
     * and UP events that follow it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.rawX
                touchStartY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging to the right shrinks the video
                val dx = event.rawX - touchStartX
                val childCount = layout?.childCount ?: 0
                // Scale falls as the finger moves right, measured against layout's width: with a
                // width of 1000, dx 400 gives 0.6 and dx 100 gives 0.9. A drag to the left gives
                // more than 1 and is ignored.
                val s = 1 - dx / layout!!.width
                // Values outside 0.2 to 1.0 leave scale at its last accepted value, so the child
                // never shrinks below a fifth of its size.
                if (s >= 0.2 && s <= 1.0) {
                    scale = s
                    if (childCount > 0) {
                        layout!!.setBackgroundColor(resources.getColor(R.color.color_80000000))
                        val videoView = layout!!.do__5(0)
                        videoView.scaleY = scale
                        videoView.scaleX = scale
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // For example, releasing at scale 0.6 calls the hide callback, while 0.9 animates
                // the child back to full size.
                if (scale < 0.7) {
                    notifyHide()
                } else {
                    restoreVideoView()
                }
            }
        }
        return true
    }

    private fun initPlayer() {
        // Each call puts a new texture view in the holder and makes the holder its surface
        // listener, so surface events reach the player.
        PlayerSurfaceHolder.setTextureView(VideoResizeTextureView(context))
        val textureView = PlayerSurfaceHolder.getTextureView()
        textureView!!.surfaceTextureListener = PlayerSurfaceHolder
    }

    private val layoutId: Int
        get() = R.layout.preview_video_view
}
