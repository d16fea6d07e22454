/*
 * Keeps a single VideoPlayerLayout reference so other code can fetch, replace or release it.
 */
package club.daltelio.player

object PlayerLayoutHolder {
    private var layout: VideoPlayerLayout?= null

    fun getLayout(): VideoPlayerLayout? {
        return layout
    }

    fun setLayout(layout: VideoPlayerLayout?) {
        this.layout = layout
    }

    /**
     * Releases the held layout before dropping the reference, so clear() also frees it rather than
     * only forgetting it.
     */
    fun clear() {
        layout?.release()
        this.layout = null
    }
}
