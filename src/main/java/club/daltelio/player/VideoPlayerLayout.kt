/*
 * Shows one feed video as a cover image with a start button, then swaps in a shared texture view
 * and drives playback through PlayerSurfaceHolder once play runs. setVideoData stores the clip's
 * details and resets the view, so it must run before play or release, which both use the stored
 * URLs. Player callbacks (onPlayerInfo, onPlaybackStart) toggle the loading spinner and cover, and
 * taps show the volume and timer controls or flip mute. A ControlHandler on the main looper
 * refreshes the timer every 500 ms and fades the controls out 3 s after the last show. Each stage
 * also queues statistics events, and release sends the closing ones before tearing the view down.
 */
package club.daltelio.player

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.design.R
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import club.daltelio.FFApplication
import club.daltelio.baselibrary.statistic.NativeStatQueue
import club.daltelio.baselibrary.statistic.play.PlayEventNames
import club.daltelio.baselibrary.statistic.channel.ChannelNames
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.widget.IconFontTextView

import java.util.Hashtable

class VideoPlayerLayout : FrameLayout, View.OnClickListener {

    private val logTag = VideoPlayerLayout::class.java.simpleName

    /**
     * Drives the timer refresh and auto-hide; updateControls, hideControls and release clear all
     * of its messages.
     */
    private val handler = ControlHandler(this, Looper.getMainLooper())

    /**
     * Kept apart from handler so that clearing the control messages never drops the pending cover
     * hide; release clears both.
     */
    private val coverHandler = Handler(Looper.getMainLooper())

    @BindView(R.id.container)
    protected lateinit var mContainer: RelativeLayout

    @BindView(club.daltelio.R.id.video_cover)
    protected lateinit var mVideoCover: FrescoImageView

    @BindView(club.daltelio.R.id.surface_container)
    protected lateinit var mSurfaceContainer: FrameLayout

    @BindView(club.daltelio.R.id.loading)
    protected lateinit var mLoading: ProgressBar

    @BindView(club.daltelio.R.id.start)
    protected lateinit var mStart: ImageView

    @BindView(club.daltelio.R.id.timer)
    protected lateinit var mTimer: TextView

    @BindView(club.daltelio.R.id.volume)
    protected lateinit var mVolume: IconFontTextView

    var videoUrl: String? = null
        private set

    private var coverUrl: String? = null

    private var videoId: String = ""

    private var noteId: String = ""

    private var pageTracker: TracedPage? = null

    private var videoWidth: Int = 0

    private var videoHeight: Int = 0

    private var duration: Long = 0

    /**
     * Set in play when playback is requested; trackPlayTime measures the start delay from it.
     */
    private var startTimeMillis: Long = 0

    /**
     * Set when frames actually start. Zero means no playback is running, which makes trackPlayEnd
     * report nothing.
     */
    private var playStartMillis: Long = 0

    // whether user explicitly started the video playback
    private var userStarted: Boolean = false

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initViews(attrs)
    }

    fun setVideoData(videoUrl: String, coverImageUrl: String, videoWidth: Int, videoHeight: Int, duration: Long, videoId: String, noteId: String, pageTracker: TracedPage?) {
        this.videoUrl = videoUrl
        this.coverUrl = coverImageUrl
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        this.duration = duration
        this.videoId = videoId
        this.noteId = noteId
        this.pageTracker = pageTracker
        // Resetting here needs coverUrl, which was just assigned above.
        resetView()
    }

    private fun resetView() {
        adjustContainerSize(videoWidth, videoHeight)
        setStartVisible(true)
        setCoverVisible(true)
        setLoadingVisible(false)
        // Controls start fully transparent; onClick reads the volume alpha to decide between
        // showing controls and toggling mute.
        mVolume.alpha = 0f
        mTimer.alpha = 0f
        // Throws if setVideoData has never run, since coverUrl is still null.
        this.loadCover(coverUrl!!)
    }

    private fun setLoadingVisible(visible: Boolean) {
        mLoading.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setStartVisible(visible: Boolean) {
        mStart.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setCoverVisible(visible: Boolean) {
        mVideoCover.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Fills the screen width and derives the height from the video's aspect ratio, capped at 1.33.
     * With a 1080 px screen, 1920x1080 gives ratio 0.5625 and height 607, while 1080x1920 gives
     * 1.78, which is capped to 1436. A zero width with a positive height makes the ratio Infinity
     * and hits the cap. Both sizes zero give NaN, which fails the comparison and yields a square.
     */
    private fun adjustContainerSize(videoW: Int, videoH: Int) {
        val params = mContainer.layoutParams
        val containerWidth = ScreenUtils.getScreenWidth()
        params.width = containerWidth

        val ratio = videoH * 1.0f / videoW
        if (ratio > 1.33) {
            params.height = (containerWidth * 1.33).toInt()
        } else {
            params.height = if (videoW == 0 || videoH == 0) containerWidth else (containerWidth * ratio).toInt()
        }

        mContainer.layoutParams = params
    }

    private fun loadCover(url: String) {
        ImageUtils.displayImageWithFlag(mVideoCover, url, false, club.daltelio.R.color.black)
    }

    private fun setupTextureView() {
        // Any previous surface is dropped first, so only one texture view sits in the container at
        // a time.
        clearSurface()
        val view = VideoResizeTextureView(context)
        PlayerSurfaceHolder.setTextureView(view)
        // PlayerSurfaceHolder receives the surface texture callbacks for the view it now holds.
        PlayerSurfaceHolder.getTextureView()!!.surfaceTextureListener = PlayerSurfaceHolder
    }

    private fun attachTextureView() {
        mSurfaceContainer.removeAllViews()
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
        // Takes the view that setupTextureView stored, so setupTextureView must run first.
        mSurfaceContainer.addView(PlayerSurfaceHolder.getTextureView(), layoutParams)
    }

    private fun clearSurface(){
        mSurfaceContainer.removeAllViews()
        PlayerLayoutHolder.clear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            club.daltelio.R.id.surface_container -> {
                // A tap while the volume view is not fully shown only shows the controls and keeps
                // the current mute state. Once it is visible, each tap flips mute and reports the
                // new state.
                if (mVolume.alpha < 1f) {
                    updateControls(true, PlayerSurfaceHolder.isMuted())
                } else {
                    val isMuted = !PlayerSurfaceHolder.isMuted()
                    trackSoundToggle(isMuted)
                    updateControls(true, isMuted)
                }
            }
            club.daltelio.R.id.start -> {
                userStarted = true
                play()
            }
        }
    }

    /**
     * Only the two buffering codes change the UI. Every info callback is still logged at error
     * level.
     */
    fun onPlayerInfo(what: Int, extra: Int) {
        when (what) {
            // buffering started
            701 -> {
                trackBufferingStart()
                setLoadingVisible(true)
            }
            // buffering ended
            702 -> {
                setLoadingVisible(false)
            }
        }
        Log.e(logTag, "onInfo what $what extra $extra")
    }

    fun onBufferUpdate(percent: Int) {
    }

    /**
     * Called once frames begin. It starts the play-time clock for trackPlayEnd and shows the
     * controls in the current mute state.
     */
    fun onPlaybackStart() {
        playStartMillis = System.currentTimeMillis()
        setStartVisible(false)
        // hide the cover after 0.2s
        coverHandler.postDelayed({
            setCoverVisible(false)
            // Measured from play() to 200 ms after playback began, so the reported start delay
            // includes the cover delay.
            trackPlayTime(System.currentTimeMillis() - startTimeMillis)
        }, 200)
        setLoadingVisible(false)
        updateControls(true, PlayerSurfaceHolder.isMuted())
    }

    fun onPlayComplete() {

    }

    fun release() {
        // Both reports run before the player is released, so the current position is still
        // readable.
        trackPlayEnd()
        trackVideoDuration(PlayerSurfaceHolder.getCurrentPosition())
        PlayerSurfaceHolder.release()
        val surfaceView = PlayerSurfaceHolder.getTextureView()
        if (null != surfaceView && null != surfaceView.parent)
            (surfaceView.parent as ViewGroup).removeView(surfaceView)
        PlayerLayoutHolder.setLayout(null)
        // Stops the proxy cache work for this URL; videoUrl comes from setVideoData.
        FFApplication.getHttpProxyCache(context).getProxyUrl(videoUrl).cancel()
        handler.removeCallbacksAndMessages(null)
        coverHandler.removeCallbacksAndMessages(null)
        resetView()
        // Zeroing both clocks makes a second release report no play time.
        playStartMillis = 0
        startTimeMillis = 0
    }

    fun reportDuration() {
        // Reports the full length scaled by 1000. Nothing is sent if duration is zero, because
        // trackVideoDuration skips values that are not positive.
        trackVideoDuration(duration * 1000)
    }

    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        PlayerSurfaceHolder.getTextureView()?.setVideoSize(videoWidth, videoHeight)
    }

    private fun initViews(attrs: AttributeSet?) {
        // The layout is inflated before binding, so the lateinit views can be resolved by
        // ButterKnife.
        View.inflate(context, getLayoutId(), this)
        ButterKnife.bind(this, this)
        mStart.setOnClickListener(this)
        mSurfaceContainer.setOnClickListener(this)
    }

    /**
     * Can be called directly or from the start button. Only the button sets userStarted, so a
     * direct call logs just the play event.
     */
    fun play() {
        startTimeMillis = System.currentTimeMillis()
        // Runs before the data source is set, so the mute flag in the event reflects the state
        // before this playback.
        trackPlayStart(userStarted)
        setupTextureView()
        attachTextureView()
        setStartVisible(false)
        setLoadingVisible(true)
        PlayerSurfaceHolder.seekToSeconds(duration)
        // Non-null only after setVideoData.
        PlayerSurfaceHolder.setDataSource(videoUrl!!)
        // Registers this layout as the current one in PlayerLayoutHolder; release sets it back to
        // null.
        PlayerLayoutHolder.setLayout(this@VideoPlayerLayout)
    }

    /**
     * Applies the icon and the player's mute state together, then fades the controls. Clearing the
     * handler first means each show restarts the 3 s hide countdown and keeps only one ticking
     * chain.
     */
    private fun updateControls(show: Boolean, isMuted: Boolean) {
        val volumeIcon = if (isMuted) context.getString(club.daltelio.R.string.fa_icon_volume_off) else context.getString(club.daltelio.R.string.fa_icon_volume_on)
        mVolume.text = volumeIcon
        PlayerSurfaceHolder.setMuted(isMuted)
        if (show) {
            animateControlsAlpha(0f, 1f)
        } else {
            animateControlsAlpha(1f, 0f)
        }
        handler.removeCallbacksAndMessages(null)
        if (show) {
            handler.scheduleHide()
            handler.startTicking()
        }
    }

    private fun hideControls() {
        animateControlsAlpha(1f, 0f)
        // Stops the 500 ms tick chain as well, so the timer stops updating while hidden.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Animates both controls from the given start value, not from their current alpha, over 200
     * ms.
     */
    private fun animateControlsAlpha(from: Float, to: Float) {
        val target = to
        val animator = ValueAnimator.ofFloat(from, target).setDuration(200)
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            mVolume.alpha = value
            mTimer.alpha = value
        }
        animator.start()
    }

    private fun updateTimer() {
        // The remaining time, not the elapsed time, is shown in the timer.
        val progress = PlayerSurfaceHolder.getRemainingTime()
        mTimer.text = TimeFormat.formatDuration(progress).toString()
    }

    private fun getLayoutId(): Int {
        return club.daltelio.R.layout.video_view
    }

    /** video statistics */
    private fun trackPlayStart(click: Boolean) {
        if (click) {
            val eventClick = Hashtable<String, Any>()
            eventClick.put("et", "click")
            eventClick.put("o", videoId)
            eventClick.put("ot", "post_video")
            eventClick.put("url", noteId)
            eventClick.put(ChannelNames.sndValue, if (PlayerSurfaceHolder.isMuted()) 0 else 1)
            NativeStatQueue.addEvent(eventClick, context)
            if (null != pageTracker) {
                val sat13 = Hashtable<String, Any>()
                sat13.put("noteid", noteId)
                EventTracker.trackEvent(this@VideoPlayerLayout, 9, pageTracker!!, sat13)
            }
            userStarted = false
        }
        val eventPlay = Hashtable<String, Any>()
        eventPlay.put("et", "play")
        eventPlay.put("o", videoId)
        eventPlay.put("ot", "post_video")
        eventPlay.put("url", noteId)
        eventPlay.put(ChannelNames.sndValue, if (PlayerSurfaceHolder.isMuted()) 0 else 1)
        NativeStatQueue.addEvent(eventPlay, context)
        if (null != pageTracker) {
            val sat13 = Hashtable<String, Any>()
            sat13.put("noteid", noteId)
            EventTracker.trackEvent(this@VideoPlayerLayout, 13, pageTracker!!, sat13, 0, "play", false)
        }
    }

    /**
     * Reports the delay between the play request and the cover being hidden, in both the queue
     * ("bt") and tracker event 10 ("dur").
     */
    private fun trackPlayTime(time: Long) {
        val event = Hashtable<String, Any>()
        event.put("et", PlayEventNames.startToPlayKey)
        event.put("o", videoId)
        event.put("ot", "post_video")
        event.put("url", noteId)
        event.put("bt", time)
        NativeStatQueue.addEvent(event, context)
        if (null != pageTracker) {
            val sat10 = Hashtable<String, Any>()
            sat10.put("noteid", noteId)
            sat10.put("dur", time)
            EventTracker.trackEvent(this@VideoPlayerLayout, 10, pageTracker!!, sat10, 0, "play", false)
        }
    }

    private fun trackVideoDuration(duration: Long) {
        // A zero or negative value, as from an unstarted or already released player, sends
        // nothing.
        if (0 < duration) {
            val event = Hashtable<String, Any>()
            event.put("et", PlayEventNames.playEndKey)
            event.put("o", videoId)
            event.put("ot", "post_video")
            event.put("url", noteId)
            event.put(ChannelNames.ptValue, duration)
            NativeStatQueue.addEvent(event, context)
            if (null != pageTracker) {
                val sat11 = Hashtable<String, Any>()
                sat11.put("noteid", noteId)
                sat11.put("dur", duration)
                EventTracker.trackEvent(this@VideoPlayerLayout, 11, pageTracker!!, sat11, 0, "play", false)
            }
        }
    }

    private fun trackSoundToggle(isVolumeOn: Boolean) {
        val eventSound = Hashtable<String, Any>()
        // The queue value and "bs" are 0 for true and 1 for false, and tracker event 5 uses the
        // same mapping for "state".
        eventSound.put(ChannelNames.sndValue, if (isVolumeOn) 0 else 1)
        eventSound.put("et", "click")
        eventSound.put("o", "video_sound")
        eventSound.put("ot", "button")
        eventSound.put("url", noteId)
        eventSound.put("bs", if (isVolumeOn) 0 else 1)
        NativeStatQueue.addEvent(eventSound, context)
        if (null != pageTracker) {
            val sat5 = Hashtable<String, Any>()
            sat5.put("noteid", noteId)
            sat5.put("state", if (isVolumeOn) 0 else 1)
            EventTracker.trackEvent(this@VideoPlayerLayout, 5, pageTracker!!, sat5)
        }
    }

    private fun trackBufferingStart() {
        // Sent each time buffering starts, so several stalls in one playback produce several
        // events.
        val eventBuffer = Hashtable<String, Any>()
        eventBuffer.put("et", PlayEventNames.bufferKey)
        eventBuffer.put("o", videoId)
        eventBuffer.put("ot", "post_video")
        eventBuffer.put("url", noteId)
        NativeStatQueue.addEvent(eventBuffer, context)
        if (null != pageTracker) {
            val sat14 = Hashtable<String, Any>()
            sat14.put("noteid", noteId)
            EventTracker.trackEvent(this@VideoPlayerLayout, 14, pageTracker!!, sat14, 0, "play", false)
        }
    }

    private fun trackPlayEnd() {
        // Reports wall-clock time since onPlaybackStart. It is skipped if frames never started or
        // release already zeroed the clock.
        if (0 < playStartMillis) {
            val event = Hashtable<String, Any>()
            event.put("et", PlayEventNames.playTimeKey)
            event.put("o", videoId)
            event.put("ot", "post_video")
            event.put("url", noteId)
            event.put(ChannelNames.sndValue, if (PlayerSurfaceHolder.isMuted()) 0 else 1)
            // The clock is read separately here and at the tracker call, so the two durations can
            // differ by a few milliseconds.
            event.put(ChannelNames.ptValue, System.currentTimeMillis() - playStartMillis)
            NativeStatQueue.addEvent(event, context)
            if (null != pageTracker) {
                val sat12 = Hashtable<String, Any>()
                sat12.put("noteid", noteId)
                sat12.put("dur", System.currentTimeMillis() - playStartMillis)
                EventTracker.trackEvent(this@VideoPlayerLayout, 12, pageTracker!!, sat12, 0, "play", false)
            }
        }
    }

    /**
     * Runs on the main looper and calls the layout's private methods directly.
     */
    class ControlHandler(private val owner: VideoPlayerLayout, looper: Looper) : Handler(looper) {

        private val hideWhat = 1

        private val tickWhat = 2

        override fun dispatchMessage(msg: Message?) {
            // The default handling runs first, and the what codes are checked afterwards.
            super.dispatchMessage(msg)
            if (msg?.what == hideWhat) {
                owner.hideControls()
            } else if (msg?.what == tickWhat) {
                owner.updateTimer()
                // Re-posting after every tick keeps the timer updating every 500 ms until
                // removeCallbacksAndMessages breaks the chain.
                sendEmptyMessageDelayed(tickWhat, 500)
            }
        }

        fun scheduleHide() {
            // Hides the controls 3000 ms after they were last shown.
            sendEmptyMessageDelayed(hideWhat, 3000)
        }

        fun startTicking() {
            // The first tick runs right away, and later ticks reschedule themselves.
            sendEmptyMessage(tickWhat)
        }
    }
}
