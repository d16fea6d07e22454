/*
 * Holds a single VideoInfo as an item, adding no behaviour of its own.
 */
package club.daltelio.ui.video.item

import club.daltelio.ui.video.model.VideoInfo

class VideoItem(val videoInfo: VideoInfo)
