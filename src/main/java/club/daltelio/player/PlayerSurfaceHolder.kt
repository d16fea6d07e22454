/*
 * Owns one app-wide BasePlayer (an AndroidPlayer) and wires it to the TextureView surface it
 * listens to. Player setup and teardown run as messages on a dedicated media HandlerThread, never
 * on the caller's thread. When a texture first becomes available, a release message is queued and
 * then a set-surface message, which prepares the player and hands it a new Surface. Later views
 * get the same retained SurfaceTexture attached again instead of starting over. Data source,
 * seeking, volume and timing queries go straight to the player from whatever thread calls them.
 */
package club.daltelio.player

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.TextureView

object PlayerSurfaceHolder : TextureView.SurfaceTextureListener {
    private val MSG_SET_SURFACE = 0
    private val MSG_RELEASE_SURFACE = 2
    private val player: BasePlayer
    private val mainHandler: Handler
    private val mediaHandlerThread: HandlerThread
    private val mediaHandler: Handler
    /**
     * Used only to re-attach the held texture when a new surface appears; it must be set before
     * onSurfaceTextureAvailable for that to work.
     */
    private var textureView:VideoResizeTextureView?=null

    /**
     * Kept across views so playback can continue on the same texture; null means no surface is
     * bound yet.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var threadName = "MEDIA_THREAD"
    private var muted = true //默认静音

    /**
     * Runs on the media thread's looper, so prepare, setSurface and release happen in the order
     * they were queued.
     */
    class MediaHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_SET_SURFACE -> {
                    player.prepare()
                    try {
                        surfaceTexture?.let {
                            // Any earlier Surface is released before a new one wraps the current
                            // texture, so only one Surface is held at a time.
                            surface?.release()
                            surface = Surface(surfaceTexture)
                            player.setSurface(surface!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Reached from both release() and postSetSurface(); in the latter it clears the
                // player before the set-surface message re-prepares it.
                MSG_RELEASE_SURFACE -> {
                    player.release()

                }
            }
        }
    }

    init {
        player = AndroidPlayer()
        mainHandler = Handler(Looper.getMainLooper())
        mediaHandlerThread = HandlerThread(threadName)
        mediaHandlerThread.start()
        mediaHandler = MediaHandler(mediaHandlerThread.looper)
    }


    fun getMainHandler() = mainHandler

    fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        this.surfaceTexture = surfaceTexture
    }

    fun getTextureView() = textureView

    fun setTextureView(textureView: VideoResizeTextureView) {
        this.textureView = textureView
    }


    fun setDataSource(path: String?) {
        player.dataSource = path
    }

    /**
     * Converts to milliseconds, so 90 seconds stores 90000 as the player position.
     */
    fun seekToSeconds(seconds: Long) {
        player.position = seconds * 1000
    }

    fun getDataSource() = player.dataSource

    /**
     * Maps the flag to full or zero volume on both channels.
     */
    fun setMuted(muted: Boolean) {
        this.muted = muted
        val volume = if (muted) 0f else 1f
        player.setVolume(volume, volume)
    }

    fun isMuted() = muted

    /**
     * Clears the texture first so the next onSurfaceTextureAvailable takes the new-texture path,
     * then queues the player release.
     */
    fun release() {
        setSurfaceTexture(null)
        setDataSource(null)
        postReleaseSurface()
    }

    fun getCurrentPosition() = player.getCurrentPosition()

    /**
     * With a stored position of 30000 and a current position of 10000 this returns 20000; with no
     * positive position it counts down to the player's duration instead.
     */
    fun getRemainingTime(): Long = if (player.position > 0) player.position - player.getCurrentPosition() else player.getDuration() - player.getCurrentPosition()

    /**
     * TextureView事件
     */
    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture) {
    }

    /**
     * Returning false while a texture is held tells TextureView not to release it, so it can be
     * re-attached later; true is returned only once release() has cleared it.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture): Boolean {
        return surfaceTexture == null
    }

    override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {
        if (surfaceTexture == null) {
            surfaceTexture = p0
            postSetSurface()

        } else {
            // A new view showing an already-held texture is given that texture rather than its
            // own, so no new surface set-up is queued.
            if (textureView?.surfaceTexture != surfaceTexture) {
                textureView?.setSurfaceTexture(surfaceTexture)

            }
        }
    }

    private fun postSetSurface() {
        // Releasing first drops any pending messages and resets the player before the new surface
        // is set.
        postReleaseSurface()
        mediaHandler.sendMessage(Message().apply {
            what = MSG_SET_SURFACE
        })
    }

    private fun postReleaseSurface() {
        // Removes every queued message, so an older set-surface request that has not run yet is
        // cancelled.
        mediaHandler.removeCallbacksAndMessages(null)
        mediaHandler.sendMessage(Message().apply {
            what = MSG_RELEASE_SURFACE
        })
    }


}
