/*
 * Advert data for the note feed: position, image URL with its size, and a jump link.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard

data class ApiNoteAdv(
        var position: Int = 0,
        var imgUrl: String? = null,
        var jumpUrl: String? = null,
        var imgWidth: Int = 0,
        var imgHeight: Int = 0
) : NoProguard
