/*
 * Contract for reading a typed value from a stream and writing one, reporting success.
 */
package club.daltelio.baselibrary.net.retrofit.cache.converter

import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type

interface Converter2 {
    fun <T> fromJson(source: InputStream, type: Type): T?

    fun <T> writeTo(stream: OutputStream, o: T): Boolean
}
