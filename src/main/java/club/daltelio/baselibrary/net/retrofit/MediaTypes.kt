/*
 * JSON media type with UTF-8 charset, used for JsonConverterFactory request bodies.
 */
package club.daltelio.baselibrary.net.retrofit

import okhttp3.MediaType

val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
