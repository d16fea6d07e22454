/*
 * Supplies the node-api client's converters. Request bodies become a JSON object with a single
 * "query" string. Responses are read with the shared GsonHolder Gson through
 * GsonResponseBodyConverter.
 */
package club.daltelio.baselibrary.net.retrofit

import club.daltelio.baselibrary.utils.GsonHolder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class JsonConverterFactory : Converter.Factory() {
    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
    ): Converter<*, RequestBody> {
        return object : Converter<String, RequestBody> {

            override fun convert(value: String): RequestBody {
                var query = value.replace("\"null\"", "null")
                parameterAnnotations.forEach {
                    if (it is QueryPrefix) {
                        query = "{${it.prefix} $query}"
                    }
                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("query", query)
                val json = jsonObject.toString()
                return RequestBody.create(JSON_MEDIA_TYPE, json)
            }

        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        // The adapter is looked up for the exact response type Retrofit asks about, so generic
        // types such as lists keep their element type.
        val adapter = GsonHolder.getGson().getAdapter(TypeToken.get(type))
        return GsonResponseBodyConverter(GsonHolder.getGson(), adapter)
    }

}
