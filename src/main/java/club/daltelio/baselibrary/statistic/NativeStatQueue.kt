/*
 * Queues native statistic events and sends them in JSON batches. addEvent checks the required
 * keys, fills in missing user and device fields, and appends the event to eventQueue. Once the
 * queue holds 60 events, or when the timer fires, a FlushAsyncTask runs sendEventsBatch off the
 * main thread if the network is up. sendEventsBatch empties the queue into a snapshot and posts
 * it. On failure, RetryQueueErrorCallback puts the snapshot back into eventQueue and counts the
 * failure.
 */
package club.daltelio.baselibrary.statistic

import android.content.Context
import android.os.AsyncTask
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.exception.StatEventException
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.utils.NetworkUtils
import club.daltelio.baselibrary.view.BaseActivity
import com.crashlytics.android.Crashlytics
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask
import java.util.Vector

object NativeStatQueue {
    /**
     * Shared with RetryQueueErrorCallback, which appends failed batches back onto this queue.
     */
    internal val eventQueue: Vector<Hashtable<String, Any>> = Vector()
    /**
     * Counts failed batch uploads; RetryQueueErrorCallback stops re-queuing once this reaches 5.
     */
    internal var failureCount: Int = 0

    init {
        // Starts when the object is first accessed: the first flush comes after 10 s, then one
        // every 30 s.
        Timer().schedule(FlushTimerTask(), 10000, 30000)
    }

    /**
     * Throws StatEventException if the event is null or lacks any of "et", "o" or "ot". Values the
     * caller already set are kept, because each default is written only when its key is absent;
     * for example, a caller-supplied "ts" is not overwritten.
     */
    fun addEvent(event: Hashtable<String, Any>?, context: Context) {
        if (event == null || !event.containsKey("et") || !event.containsKey("o")
                || !event.containsKey("ot")) {
            throw StatEventException()
        }
        if (!event.containsKey("uid")) {
            event["uid"] = UserStatistics.getUid()
        }
        if (!event.containsKey("cid")) {
            event["cid"] = UserStatistics.getGaId()
        }
        if (!event.containsKey("g")) {
            event["g"] = UserStatistics.getGender()
        }
        if (!event.containsKey("cc")) {
            event["cc"] = UserStatistics.getCountryCode()
        }
        if (!event.containsKey("nt")) {
            event["nt"] = UserStatistics.getNetwork()
        }
        if (!event.containsKey("ts")) {
            event["ts"] = UserStatistics.getCurrentTime()
        }
        if (!event.containsKey("did")) {
            event["did"] = UserStatistics.getAndroidId()
        }
        // "fr" is filled in only from a BaseActivity with a non-empty pageTag; for any other
        // context it stays absent.
        if (!event.containsKey("fr") && context is BaseActivity) {
            if (!TextUtils.isEmpty(context.pageTag)) {
                event["fr"] = context.pageTag
            }
        }
        enrichEvent(event)
        eventQueue.add(event)
        // The 60th event starts a flush. If that flush cannot send, every later add also starts a
        // flush task until the queue is emptied.
        if (eventQueue.size >= 60) {
            flush()
        }
    }

    fun flush() {
        FlushAsyncTask().execute()
    }

    /**
     * Synchronized on the object, so overlapping flush tasks send their batches one at a time.
     */
    @Synchronized
    @Throws(JSONException::class)
    private fun sendEventsBatch() {
        val array = JSONArray()
        // Vector methods lock on the vector itself, so holding its monitor makes the
        // clone-and-clear step atomic against concurrent adds. Events added after this point go
        // into the next batch.
        val cloneEvents: Vector<Hashtable<String, Any>> = synchronized(eventQueue) {
            (eventQueue.clone() as Vector<Hashtable<String, Any>>).also { eventQueue.clear() }
        }
        for (event in cloneEvents) {
            val json = JSONObject()
            for ((key, value) in event) {
                json.put(key, value)
            }
            array.put(json)
        }
        // The whole batch travels as one JSON array string under the "events" parameter.
        val params = ArrayMap<String, String>()
        params["events"] = array.toString()
        // The snapshot is handed to the error callback so a failed batch can be re-queued.
        RetrofitManager.getAltRetrofit().create(TrackApi::class.java)
                .traceNativeStat(params)
                .subscribe(NativeStatSuccessCallback, RetryQueueErrorCallback(cloneEvents))
    }

    private fun enrichEvent(event: Hashtable<String, Any>) {

    }

    private class FlushAsyncTask : AsyncTask<Void, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // The queue and network checks run on the background thread. Any exception from
            // building or sending the batch is logged to Xlog and Crashlytics instead of being
            // thrown.
            if (eventQueue.isNotEmpty()) {
                try {
                    if (NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                        sendEventsBatch()
                    }
                } catch (e: Exception) {
                    XlogManager.logInfo("stat_flush", e.message)
                    Crashlytics.logException(e)
                }
            }
            return null
        }
    }

    /**
     * Runs on the Timer thread and hands the flush to an AsyncTask.
     */
    private class FlushTimerTask : TimerTask() {
        override fun run() {
            FlushAsyncTask().execute()
        }
    }
}
