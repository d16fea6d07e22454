/*
 * Holds a mutable tag and message, each defaulting to null.
 */
package club.daltelio.ui.web.model

data class SupportDada(
        var tag: String? = null,
        var msg: String? = null
)
