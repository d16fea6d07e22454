/*
 * Serialises cached values to JSON and back through a single shared Gson instance. Both methods
 * close the stream they receive, so callers must not reuse it afterwards. Failures never
 * propagate: they are logged and show up as a null read or a false write.
 */
package club.daltelio.baselibrary.net.retrofit.cache.converter

import club.daltelio.baselibrary.log.XlogManager
import com.google.android.gms.common.util.IOUtils as IoUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.lang.reflect.Type

object GsonConverter : Converter2 {
    val gson = Gson()

    override fun <T> fromJson(source: InputStream, type: Type): T? {
        try {
            // The adapter is looked up from the runtime Type, so generic types keep their
            // parameters, and the result is cast to T unchecked.
            return gson.getAdapter(TypeToken.get(type)).read(gson.newJsonReader(InputStreamReader(source))) as T?
        } catch (e: Exception) {
            XlogManager.logInfo("gson_read", e.message)
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(source)
        }
        // Reached only after an exception, so null means either a failed read or a stored JSON
        // null.
        return null

    }

    override fun <T> writeTo(stream: OutputStream, o: T): Boolean {
        try {
            val jsonString = gson.toJson(o)
            val bytes = jsonString.toByteArray(Charsets.UTF_8)
            // The text is encoded as UTF-8 and written in one call, then flushed before the
            // finally block closes the stream.
            stream.write(bytes, 0, bytes.size)
            stream.flush()
        } catch (e: Exception) {
            XlogManager.logInfo("gson_write", e.message)
            e.printStackTrace()
            return false
        } finally {
            IoUtils.closeQuietly(stream)
        }
        return true
    }
}
