/*
 * Two lookup tables from Surface rotation constants to degree values, one for the back and one for
 * the front; each table has an entry for all four rotations.
 */
@file:JvmName("OrientationMaps")

package club.daltelio.ui.video.record

import android.util.SparseIntArray
import android.view.Surface

val rotationForBack = SparseIntArray().apply {
    append(Surface.ROTATION_0, 90)
    append(Surface.ROTATION_90, 0)
    append(Surface.ROTATION_180, 270)
    append(Surface.ROTATION_270, 180)
}

val rotationForFront = SparseIntArray().apply {
    append(Surface.ROTATION_0, 270)
    append(Surface.ROTATION_90, 180)
    append(Surface.ROTATION_180, 90)
    append(Surface.ROTATION_270, 0)
}
