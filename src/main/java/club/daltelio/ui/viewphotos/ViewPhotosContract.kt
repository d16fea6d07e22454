/*
 * Callback carrying a boolean status for a pager position.
 */
package club.daltelio.ui.viewphotos

interface ViewPhotosContract {
    interface ImageStatusListener {
        fun onImageStatusChanged(position: Int, status: Boolean)
    }
}
