/*
 * Forwards parsing and writing to JsonUtils.getInstance(), adding a reified-type entry point for
 * Kotlin callers.
 */
package club.daltelio.baselibrary.utils

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Kotlin front of JsonUtils: the target type is taken from the type argument. Malformed JSON
 * gives null, as in JsonUtils.
 */
object JsonUtils2 {

    /**
     * The anonymous TypeToken subclass keeps the full type, arguments included, so e.g. List<Item>
     * reaches JsonUtils rather than the erased List. Capturing T this way needs inline and
     * reified.
     */
    inline fun <reified T> fromJson(json: String?): T? =
            JsonUtils.getInstance().fromJson<T>(json, object : TypeToken<T>() {}.type)

    fun <T> parseObject(json: String?, type: Type): T? = JsonUtils.getInstance().fromJson<T>(json, type)

    fun toJson(any: Any?): String = JsonUtils.getInstance().toJson(any)
}
