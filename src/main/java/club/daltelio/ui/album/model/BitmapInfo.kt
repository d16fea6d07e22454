/*
 * Mutable holder for a bitmap with its image type, path, name, size and dimensions; every field is
 * optional and defaults to null.
 */
package club.daltelio.ui.album.model

import android.graphics.Bitmap
import club.daltelio.baselibrary.model.NoProguard

class BitmapInfo(
    var bitmap: Bitmap? = null,
    var imageType: String? = null,
    var imagePath: String? = null,
    var imageName: String? = null,
    var imageSize: Int? = null,
    var imageWidth: Int? = null,
    var imageHeight: Int? = null
) : NoProguard
