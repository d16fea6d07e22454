package club.daltelio.ui.video.loader

/**
 * Source of local videos, reported through a listener.
 */
interface VideoLoader {

    /**
     * @param selection the selection.
     * @param onLoadVideoListener listen video loaded.
     */
    fun loadVideos(selection: String?, selectionArgs: Array<String>?, onLoadVideoListener: LocalVideoLoader.OnLoadVideoListener)
}
