/*
 * Parses a response body with a Gson TypeAdapter and rejects a body that carries anything after
 * its first JSON value; JsonConverterFactory supplies the Gson and adapter.
 */
package club.daltelio.baselibrary.net.retrofit

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Converter which uses GSON to convert HTTP bodies to a Java object
 */
class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T?> {
    override fun convert(value: ResponseBody): T? {
        val jsonReader = gson.newJsonReader(value.charStream())
        return value.use {
            val result = adapter.read(jsonReader)
            // A body such as {"a":1} followed by more tokens fails here; use closes the body on
            // success and on any exception.
            if ((jsonReader.peek() != JsonToken.END_DOCUMENT)) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        }
    }
}
