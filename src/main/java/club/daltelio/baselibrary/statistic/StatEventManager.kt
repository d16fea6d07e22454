/*
 * Collects page-tracking events in an in-memory buffer and uploads them in batches. recordEvent
 * checks an event and links an impression to the click that led to its page and to the page shown
 * before it, using the TracedPage's TraceInfo. It then fills in shared fields and appends the
 * event to eventBuffer. Reaching maxBatchSize, or a flush flag on the event, calls flush. A Timer
 * also flushes periodically. Each flush runs FlushHandlerCallback, which calls uploadEvents only
 * when the buffer is non-empty and the network is up. uploadEvents swaps out the buffer, merges in
 * any persisted failed batch, and posts the events.
 */
package club.daltelio.baselibrary.statistic

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.utils.GsonHolder
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.UriEncodeUtils
import club.daltelio.baselibrary.view.TracedPage
import com.crashlytics.android.Crashlytics
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.Vector

object StatEventManager {
    private val TAG = StatEventManager::class.java.simpleName
    /**
     * The default of 10 s is replaced in init by a positive statDurationConfig.
     */
    private var flushDelayInMillis: Long = 10 * 1000L
    /**
     * Defaults to 20 and is replaced in init by a positive statLengthConfig. recordEvent flushes
     * when the buffer size reaches this value.
     */
    private var maxBatchSize: Int = 20
    /**
     * uploadEvents replaces this with a new Vector, so events recorded after that go into the next
     * batch.
     */
    internal var eventBuffer: Vector<MutableMap<String, Any?>> = Vector()
        private set

    /**
     * Written as "tid" on events that lack one; resetSession replaces it.
     */
    private var traceId: UUID = UUID.randomUUID()
    /**
     * Holds the last valid impression after its fields were filled in; its "url" and "mid" become
     * the back fields of the next page.
     */
    private var lastEvent: MutableMap<String, Any?>? = null
    /**
     * recordEvent compares a page's TraceInfo with this one using equals to tell whether the user
     * moved to a different page.
     */
    private var lastTraceInfo: TraceInfo? = null
    /**
     * Starts at 1, increases with each valid impression, and is reset by resetSession.
     */
    private var pageIndex: Int = 1
    /**
     * Holds the latest click until the next valid impression, which may take its mid, pvid and am
     * as its origin.
     */
    private var pendingClickEvent: MutableMap<String, Any?>? = null
    // null before the first upload, true after a failed upload saved its events to preferences
    @Volatile
    private var storedLoaded: Boolean? = null

    /**
     * scheduleFlush builds its Handler on this thread's looper, so the thread is started here in
     * init.
     */
    private val workerThread = HandlerThread("stat_thread")

    init {
        AppPrefs.getInstance().statDurationConfig.let {
            flushDelayInMillis = if (it > 0) it else flushDelayInMillis
        }
        AppPrefs.getInstance().statLengthConfig.let {
            maxBatchSize = if (it > 0) it else maxBatchSize
        }
        val flushTimer: Timer = Timer()
        val flushTask = FlushTask()
        // The period is fixed when the timer is scheduled here; a later call to setFlushDelay does
        // not reschedule this timer.
        flushTimer.schedule(flushTask, 1000, flushDelayInMillis)
        workerThread.start()
    }

    private class FlushTask : TimerTask() {
        override fun run() {
            scheduleFlush()
        }
    }

    internal fun setStoredLoaded(loaded: Boolean?) {
        storedLoaded = loaded
    }

    /**
     * The buffer and network checks happen in FlushHandlerCallback before this is called.
     */
    internal fun uploadWhenOnline() {
        uploadEvents()
    }

    /**
     * Restarts page numbering at 1 and starts a new trace id for the events that follow.
     */
    fun resetSession() {
        pageIndex = 1
        regenerateTraceId()
    }

    private fun regenerateTraceId() {
        traceId = UUID.randomUUID()
    }

    /**
     * set new flush delay
     */
    @JvmStatic
    fun setFlushDelay(delay: Long) {
        // Values of zero or below are ignored.
        if (delay > 0) {
            flushDelayInMillis = delay
        }
    }

    @JvmStatic
    fun setMaxBatchSize(size: Int) {
        // Values of zero or below are ignored; a new size takes effect at the next recordEvent.
        if (size > 0) {
            maxBatchSize = size
        }
    }

    private fun onEventRecorded(event: Map<String, Any?>) {
    }

    /**
     * An impression counts only when its "mid" is a String with exactly one dot. For example,
     * "home.banner" splits into 2 parts and is valid, while "home" or "a.b.c" is not.
     */
    private fun isValidImpression(event: Map<String, Any?>): Boolean {
        if ("impression" == event["et"]) {
            val mid = event["mid"] as String
            if (mid.split(".").size == 2) {
                return true
            }
        }
        return false
    }

    /**
     * A click leads to a page when the click's mid starts with the page's referer id; for example,
     * "home.banner" starts with "home".
     */
    private fun isRefererOf(refererId: String?, pageRefererId: String?): Boolean {
        if (refererId != null && pageRefererId != null) {
            return refererId.startsWith(pageRefererId)
        }
        return false
    }

    /**
     * Events without "et" or "mid" are dropped without notice. The event map is changed in place.
     */
    fun recordEvent(eventMap: MutableMap<String, *>?, tracedPage: TracedPage? = null) {
        @Suppress("UNCHECKED_CAST")
        val event = eventMap as MutableMap<String, Any?>?
        if (event == null || !event.containsKey("et") || !event.containsKey("mid")) {
            return
        }
        // Both a String "1" and a number 1 match, because the value is turned into text first. The
        // key is removed so it is not uploaded.
        val flushImmediately = event.containsKey("flush") && "${event["flush"]}" == "1"
        if (flushImmediately) {
            event.remove("flush")
        }
        val validImp = isValidImpression(event)
        // A page is attributed to the pending click only once, while its fromMid is still empty.
        if (validImp && (pendingClickEvent?.get("mid") != null) && TextUtils.isEmpty(tracedPage?.traceInfo?.fromMid)
            && isRefererOf("${pendingClickEvent!!["mid"]}", tracedPage?.traceInfo?.pageRefererId)) {
            tracedPage?.traceInfo?.apply {
                fromMid = pendingClickEvent!!["mid"] as String
                fromPvid = pendingClickEvent!!["pvid"] as String? ?: ""
                fromAm = pendingClickEvent!!["am"] as String? ?: ""
            }
        }
        if (validImp && (lastEvent != null)) {
            tracedPage?.traceInfo?.apply {
                // Back fields are set only when the user returns to an already shown page that
                // differs from the last impression's page.
                if (!isNewPage && this != lastTraceInfo) {
                    backUrl = lastEvent!!["url"] as String
                    backFr = lastEvent!!["mid"] as String
                }
            }
        }
        if (validImp) {
            pendingClickEvent = null
            lastTraceInfo = tracedPage?.traceInfo
        }

        // Example: the first valid impression after resetSession gets index 1, and the next one
        // gets 2.
        if (validImp) {
            tracedPage?.traceInfo?.index = pageIndex
            tracedPage?.traceInfo?.showTime = System.currentTimeMillis()
            pageIndex++
        }
        if ("click" == event["et"]) {
            pendingClickEvent = event
        }
        if (!event.containsKey("tid")) {
            event["tid"] = traceId
        }
        if (!event.containsKey("ts")) {
            event["ts"] = UserStatistics.getCurrentTime()
        }
        // A String "url" on the event takes precedence over the page URL. When neither exists, an
        // empty string is written.
        val url = if (event.containsKey("url") && event["url"] is String) {
            event["url"] as String
        } else {
            tracedPage?.pageUrl
        }
        event["url"] = if (url != null) UriEncodeUtils.encode(url) else ""
        if (!event.containsKey("fr")) {
            event["fr"] = tracedPage?.traceInfo?.pageRefererId ?: ""
        }
        val refererUrl = tracedPage?.traceInfo?.refererUrl
        event["ref"] = if (refererUrl != null) UriEncodeUtils.encode(refererUrl) else ""
        event["fmid"] = tracedPage?.traceInfo?.fromMid ?: ""
        event["fpvid"] = tracedPage?.traceInfo?.fromPvid ?: ""
        event["fam"] = tracedPage?.traceInfo?.fromAm ?: ""
        // Defaults to 1 when there is no TraceInfo.
        event["in"] = tracedPage?.traceInfo?.index ?: 1
        event["backfr"] = tracedPage?.traceInfo?.backFr ?: ""
        val backUrl = tracedPage?.traceInfo?.backUrl
        event["backurl"] = if (backUrl != null) UriEncodeUtils.encode(backUrl) else ""
        onEventRecorded(event)
        // Clearing isNewPage lets a later return to this page receive back fields.
        if (validImp) {
            lastEvent = event
            tracedPage?.traceInfo?.isNewPage = false
        }
        try {
            eventBuffer.add(event)
            // Any exception while adding or flushing is logged to Xlog and Crashlytics, not thrown
            // to the caller.
            if (eventBuffer.size >= maxBatchSize || flushImmediately) {
                flush()
            }
        } catch (e: Exception) {
            XlogManager.logInfo("event_add", e.message)
            Crashlytics.logException(e)
        }
    }

    fun onAppBackground() {
    }

    fun flush() {
        scheduleFlush()
    }

    private fun scheduleFlush() {
        // The worker looper only backs the Handler; no message is queued, so the upload runs on
        // the thread that calls flush, either the Timer thread or the caller of recordEvent.
        val handler = Handler(workerThread.looper, FlushHandlerCallback)
        // dispatchMessage runs the callback on the calling thread
        handler.dispatchMessage(handler.obtainMessage())
    }

    /**
     * Synchronized on the object, so concurrent flushes upload one after another.
     */
    @SuppressLint("CheckResult")
    @Synchronized
    private fun uploadEvents() {
        // params holds this same Vector, so stored events merged in below are sent as part of this
        // request.
        val events = eventBuffer
        val params = ArrayMap<String, Any>().apply { this["events"] = events }
        eventBuffer = Vector()
        // The stored preference is cleared only when it held events; storedLoaded then becomes
        // false, so the stored batch is read at most once until another upload failure sets it
        // back to true.
        if (storedLoaded == null || storedLoaded == true) {
            // merge events saved by an earlier failed upload
            GsonHolder.getGson().fromJson<Vector<MutableMap<String, Any?>>?>(AppPrefs.getInstance().events,
                    EventListTypeToken().type)?.let {
                if (it.isNotEmpty()) {
                    events.addAll(it)
                    AppPrefs.getInstance().events = null
                }
            }
            storedLoaded = false
        }
        // A failed post is retried 3 more times before RestoreEventsOnError saves the batch.
        RetrofitManager.getAltRetrofit().create(TrackApi::class.java)
                .postNativeStat(params)
                .retry(3L)
                .subscribe(SuccessCallback, RestoreEventsOnError(events))
        // When the CF log state is on, the same params are also posted to the configured host plus
        // "event".
        if (AppPrefs.getInstance().isCflogState) {
            RetrofitManager.getAltRetrofit().create(TrackApi::class.java)
                    .postStatForCFLog(params, AppPrefs.getInstance().cflogHost + "event")
                    .subscribe(UnitCallback, ErrorPrintCallback)
        }
    }
}
