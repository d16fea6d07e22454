/*
 * Plays a media URL through the platform MediaPlayer and relays its events to the player layout.
 * prepare() builds a player, registers this object for every MediaPlayer callback and prepares
 * asynchronously; onPrepared then starts playback. Each callback becomes a small Runnable posted
 * to the main handler, which calls the layout held by PlayerLayoutHolder. Before prepare(), the
 * null player makes controls do nothing and queries return 0.
 */
package club.daltelio.player

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface
import club.daltelio.FFApplication

class AndroidPlayer : BasePlayer(),
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnVideoSizeChangedListener {
    private var mediaPlayer: MediaPlayer? = null

    override fun prepare() {
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)

            mediaPlayer?.setOnPreparedListener(this)
            mediaPlayer?.setOnCompletionListener(this)
            mediaPlayer?.setOnBufferingUpdateListener(this)
            mediaPlayer?.setOnSeekCompleteListener(this)
            mediaPlayer?.setOnErrorListener(this)
            mediaPlayer?.setOnInfoListener(this)
            mediaPlayer?.setOnVideoSizeChangedListener(this)

            // With a null dataSource the player is created and wired but never given a source or
            // prepared, so no callbacks follow.
            dataSource?.let {
                var sourceUrl = it

                // The "http" check alone also matches "https". Network URLs are rewritten through
                // the application's proxy, while local paths pass through unchanged.
                if (sourceUrl.startsWith("https") || sourceUrl.startsWith("http")) {
                    val proxy = FFApplication.getProxy(FFApplication.instance as Context)
                    sourceUrl = proxy.getProxyUrl(sourceUrl)
                }

                mediaPlayer?.setDataSource(sourceUrl)
                // Preparation finishes asynchronously, and playback starts in onPrepared rather
                // than here.
                mediaPlayer?.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun release() {
        mediaPlayer?.release()
    }

    override fun getDuration(): Long {
        try {
            // The elvis return gives 0 when no player exists. A call made in a state the
            // MediaPlayer rejects throws, and that also ends at 0.
            return mediaPlayer?.duration?.toLong() ?: return 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override fun getCurrentPosition(): Long {
        try {
            return mediaPlayer?.currentPosition?.toLong() ?: return 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override fun setSurface(surface: Surface) {
        try {
            mediaPlayer?.setSurface(surface)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setVolume(left: Float, right: Float) {
        try {
            mediaPlayer?.setVolume(left, right)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        try {
            mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Posting runs the layout call on the main handler's thread, whichever thread delivered
        // this callback.
        PlayerSurfaceHolder.getMainHandler().post(PreparedTask)
    }

    override fun onSeekComplete(mp: MediaPlayer?) {

    }

    /**
     * Playback loops here: a finished player is restarted and rewound to 0, and then the layout is
     * told through CompletionTask.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        try {
            if (mp != null && !mp.isPlaying) {
                mp.start()
            }

            mp?.seekTo(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        PlayerSurfaceHolder.getMainHandler().post(CompletionTask)

    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        PlayerSurfaceHolder.getMainHandler().post(BufferingUpdateTask(percent))
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        PlayerSurfaceHolder.getMainHandler().post(ErrorTask)
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        PlayerSurfaceHolder.getMainHandler().post(InfoTask(what, extra))
        return false
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        // The size comes from the held player, not from the callback arguments. A null player
        // gives null dimensions, which VideoSizeTask ignores.
        PlayerSurfaceHolder.getMainHandler().post(VideoSizeTask(mediaPlayer?.videoWidth, mediaPlayer?.videoHeight))
    }
}
