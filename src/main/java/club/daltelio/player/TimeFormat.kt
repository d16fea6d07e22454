/*
 * Formats a millisecond duration as a clock string, with hours shown only when the duration
 * reaches one hour.
 */
package club.daltelio.player

import club.daltelio.baselibrary.utils.LocaleUtils2
import java.util.Formatter

class TimeFormat{
    companion object TimeFormatter{
        fun formatDuration(durationMs: Long): String {
            // Anything not positive, or a full day (86400000 ms) or more, comes out as "00:00".
            if (durationMs  <= 0 || durationMs  >= 86400000) return "00:00"
            val totalSeconds = durationMs/ 1000
            val seconds =  (totalSeconds % 60).toInt()
            val minutes = (totalSeconds / 60 % 60).toInt()
            val hours = (totalSeconds / 3600 ).toInt()
            val builder = StringBuilder()
            val formatter = Formatter(builder, LocaleUtils2.getCurrentLocale())
            // For example, 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
            return  if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                else formatter.format("%02d:%02d", minutes, seconds).toString()
        }

    }
}
