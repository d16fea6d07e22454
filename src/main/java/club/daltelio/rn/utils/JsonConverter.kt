/*
 * Bridge maps become JSON through their toHashMap. JSON becomes bridge maps and arrays by walking
 * keys or indexes and recursing into nested objects and arrays.
 */
package club.daltelio.rn.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts between the React Native bridge maps and arrays and org.json objects.
 */
object JsonConverter {

    fun toJson(readableMap: ReadableMap): JSONObject = JSONObject(readableMap.toHashMap())

    /**
     * A null map gives an empty object.
     */
    fun toJsonObject(readableMap: ReadableMap?): JSONObject = if (readableMap == null) JSONObject() else toJson(readableMap)

    fun toWritableMap(jsonObject: JSONObject): WritableMap {
        val map = Arguments.createMap()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // JSONObject.NULL is a real object, not null, so it is matched first. Int is tested
            // before Number, so 5 stays an int while a Long such as 5000000000 or any Double
            // becomes a double. Strings and every other value go in as text.
            when (val value = jsonObject.get(key)) {
                JSONObject.NULL -> map.putNull(key)
                is JSONObject -> map.putMap(key, toWritableMap(value))
                is JSONArray -> map.putArray(key, toWritableArray(value))
                is Boolean -> map.putBoolean(key, value)
                is Int -> map.putInt(key, value)
                is Number -> map.putDouble(key, value.toDouble())
                else -> map.putString(key, value.toString())
            }
        }
        return map
    }

    fun toWritableArray(jsonArray: JSONArray): WritableArray {
        val array = Arguments.createArray()
        // Elements keep their index order and follow the same type rules as toWritableMap.
        for (i in 0 until jsonArray.length()) {
            when (val value = jsonArray.get(i)) {
                JSONObject.NULL -> array.pushNull()
                is JSONObject -> array.pushMap(toWritableMap(value))
                is JSONArray -> array.pushArray(toWritableArray(value))
                is Boolean -> array.pushBoolean(value)
                is Int -> array.pushInt(value)
                is Number -> array.pushDouble(value.toDouble())
                else -> array.pushString(value.toString())
            }
        }
        return array
    }
}
