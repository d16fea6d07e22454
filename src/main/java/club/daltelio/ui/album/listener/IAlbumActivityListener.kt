package club.daltelio.ui.album.listener

/**
 * Host callbacks; PhotoAdapter calls onSelectionUpdated with whether any photo is selected.
 */
interface IAlbumActivityListener{
    fun onSelectionUpdated(hasSelection : Boolean)
    fun onClose()
}
