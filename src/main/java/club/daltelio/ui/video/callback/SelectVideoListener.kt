/*
 * Callbacks from the video grid to its host: selection changes and record requests.
 */
package club.daltelio.ui.video.callback

interface SelectVideoListener {

    fun onVideoSelectionChanged(hasValue: Boolean)

    fun onRecordVideo()
}
