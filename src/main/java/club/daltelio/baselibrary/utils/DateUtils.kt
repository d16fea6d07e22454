/*
 * Turns millisecond timestamps into display text in the default locale: relative labels from
 * string resources for recent times, formatted dates otherwise.
 */
package club.daltelio.baselibrary.utils

import android.content.Context
import club.daltelio.baselibrary.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time texts: "time ago" labels for posts and messages (timestamps in milliseconds), full dates
 * for logs, and the device's time zone.
 */
object DateUtils {

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * Under a minute: "just now"; then minutes, hours and days ago up to a week; older times give
     * the date.
     */
    fun formatTimeAgo(time: Long, context: Context): String {
        // A time in the future makes diff negative, which falls into the first branch and reads as
        // just now.
        val diff = System.currentTimeMillis() - time
        return when {
            diff < MINUTE -> context.getString(R.string.time_just_now)
            diff < HOUR -> context.getString(R.string.time_minutes_ago, diff / MINUTE)
            // Integer division rounds down: 90 minutes ago is 5,400,000 ms, which is under DAY, so
            // it shows 1 hour ago.
            diff < DAY -> context.getString(R.string.time_hours_ago, diff / HOUR)
            diff < 7 * DAY -> context.getString(R.string.time_days_ago, diff / DAY)
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))
        }
    }

    /**
     * A new SimpleDateFormat per call means no formatter instance is shared between threads.
     */
    fun formatDate(time: Long): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))

    fun getTimeZoneName(): String = TimeZone.getDefault().id
}
