/*
 * Immutable popup record; data-class equality and copy cover all five fields.
 */
package club.daltelio.ui.main.model

data class ActivityWindow(val popId: Int,
                          val imageUrl: String,
                          val imageWidth: Int,
                          val imageHeight: Int,
                          val jumpUrl: String)
