/*
 * Mutable record of one local video. The loader stores width and height in display orientation and
 * duration in milliseconds, and the adapter flips isSelect.
 */
package club.daltelio.ui.video.model

import club.daltelio.baselibrary.model.NoProguard

class VideoInfo(var path: String,
                var name: String = "",
                var time: Long = 0L,
                var mimeType: String = "video/mp4",
                var duration: Long = 0L,
                var fileSize: Int = 0,
                var width: Int = 0,
                var height: Int = 0,
                var isSelect: Boolean = false) : NoProguard
