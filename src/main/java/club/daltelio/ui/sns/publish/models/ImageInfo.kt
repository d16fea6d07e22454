/*
 * Describes one local image file by name, byte size, path, sha1 string and pixel size.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

/**
 * A plain class, so two instances compare by identity, not by field values.
 */
class ImageInfo(
    var fileName: String,
    var fileSize: Long,
    var filePath: String,
    var sha1: String,
    var width: Long,
    var height: Long
) : NoProguard {
}
