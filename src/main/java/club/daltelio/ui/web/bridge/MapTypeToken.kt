/*
 * Gson type token for reading a JSON object into a string-keyed map.
 */
package club.daltelio.ui.web.bridge

import com.google.gson.reflect.TypeToken

class MapTypeToken internal constructor() : TypeToken<Map<String, Any>>()
