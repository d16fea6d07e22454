/*
 * Holds a video's screenshot URL, play seconds, low video URL, width, height and vid, defaulting
 * to null or zero.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import java.io.Serializable

data class ApiVideoInfo(var screenshotUrl: String? = null, var playSeconds: Int = 0, var lowVideoUrl: String? = null,
                        var width: Int = 0, var height: Int = 0, var vid: String? = null) : NoProguard, Serializable
