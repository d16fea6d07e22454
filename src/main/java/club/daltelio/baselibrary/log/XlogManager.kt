package club.daltelio.baselibrary.log

import android.util.Log
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.net.NetworkHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's file log: each line goes to logcat and into a buffer that is written to a daily file
 * under files/xlog (when the buffer fills, or on flushLog). uploadLogFile sends today's file to the
 * track host.
 */
object XlogManager {

    private const val BUFFER_LINES = 50

    private val buffer = ArrayList<String>()

    private var logDir: File? = null

    private val lineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    val instance: XlogManager
        get() = this

    fun initXlog() {
        synchronized(buffer) {
            if (logDir == null) {
                val dir = File(BaseApplication.instance.filesDir, "xlog")
                dir.mkdirs()
                logDir = dir
            }
        }
    }

    fun logDebug(tag: String?, text: String?) {
        Log.d(tag, text ?: "")
        append("D", tag, text)
    }

    fun logInfo(tag: String?, text: String?) {
        Log.i(tag, text ?: "")
        append("I", tag, text)
    }

    fun logWarning(tag: String?, text: String?) {
        Log.w(tag, text ?: "")
        append("W", tag, text)
    }

    fun e(tag: String?, text: String?) {
        Log.e(tag, text ?: "")
        append("E", tag, text)
    }

    /**
     * Writes the buffered lines to today's file. Before initXlog there is no file, and the lines
     * stay buffered.
     */
    fun flushLog() {
        synchronized(buffer) {
            val file = currentFile() ?: return
            try {
                FileWriter(file, true).use { writer ->
                    for (line in buffer) {
                        writer.write(line)
                        writer.write("\n")
                    }
                }
                buffer.clear()
            } catch (e: IOException) {
                Log.e("XlogManager", "flush failed", e)
            }
        }
    }

    /**
     * Flushes, then posts today's log file as text to the track host's "xlog" path.
     */
    fun uploadLogFile() {
        flushLog()
        val file = currentFile() ?: return
        if (!file.exists()) {
            return
        }
        val request = Request.Builder()
                .url(NetworkHelper.trackUrl + "xlog")
                .header("X-Log-File", file.name)
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), file))
                .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w("XlogManager", "upload failed: " + e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    private fun append(level: String, tag: String?, text: String?) {
        val line = lineTime.format(Date()) + " " + level + "/" + tag + ": " + text
        synchronized(buffer) {
            buffer.add(line)
            if (buffer.size >= BUFFER_LINES) {
                flushLog()
            }
        }
    }

    private fun currentFile(): File? {
        val dir = logDir ?: return null
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return File(dir, "xlog_$day.log")
    }
}
