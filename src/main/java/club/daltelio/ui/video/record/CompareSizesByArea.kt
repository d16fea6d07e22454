/*
 * Returns -1, 0 or 1 from the Long difference, so a gap that is too large for Int is never
 * narrowed.
 */
package club.daltelio.ui.video.record

import android.util.Size

/**
 * Orders sizes by their area (width x height), smallest first.
 */
class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int {
        // Multiplied as Long so large sizes cannot overflow.
        return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
    }
}
