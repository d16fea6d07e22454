/*
 * Describes a font file by its name, download URI and two MD5 checksums.
 */
package club.daltelio.rn.update.model

data class TTFConfig(val md5: String, val name: String, val ttfMD5: String, val uri: String)
