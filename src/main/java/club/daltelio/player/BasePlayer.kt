/*
 * Abstract player contract: a subclass reads dataSource in prepare() and implements surface,
 * volume, lifecycle and Long-valued duration and position queries.
 */
package club.daltelio.player

import android.view.Surface

abstract class BasePlayer {

    var dataSource: String? = null
    var position: Long = 0

    abstract fun setVolume(left: Float, right: Float)

    abstract fun setSurface(surface: Surface)

    abstract fun prepare()

    abstract fun release()

    abstract fun getDuration(): Long

    abstract fun getCurrentPosition(): Long
}
