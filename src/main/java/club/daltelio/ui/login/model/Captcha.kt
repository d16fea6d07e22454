/*
 * Holds a captcha key alongside its image data as a string.
 */
package club.daltelio.ui.login.model

data class Captcha(
    val key: String,
    val rawImage: String
)
