/*
 * Builds a Hashtable holding one key/value pair, such as customEvent parameters for EventTracker.
 */
package club.daltelio.baselibrary.statistic.user

import java.util.Hashtable

object SingleEntryMap {
    @JvmStatic
    fun of(key: String, value: Any): Hashtable<String, Any>{
        val map = Hashtable<String, Any>()
        map[key] = value
        return map
    }
}
