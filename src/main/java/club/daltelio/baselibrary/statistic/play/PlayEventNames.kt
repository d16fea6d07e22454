/*
 * Event-type strings for playback statistics; PageTracker uses timeKey for page durations.
 */
package club.daltelio.baselibrary.statistic.play

internal object PlayEventNames {

    val startToPlayKey = "start_to_play"
    val timeKey = "time"
    val bufferKey = "buffer"
    val playEndKey = "play_end"

    val playTimeKey = "play_time"
}
