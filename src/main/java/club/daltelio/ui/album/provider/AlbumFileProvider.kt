/*
 * Declares a FileProvider subclass with no added behaviour.
 */
package club.daltelio.ui.album.provider

import android.support.v4.content.FileProvider

class AlbumFileProvider : FileProvider()
