/*
 * Gson type token for reading persisted events back as a Vector of ArrayMaps.
 */
package club.daltelio.baselibrary.statistic

import android.support.v4.util.ArrayMap
import com.google.gson.reflect.TypeToken
import java.util.Vector

internal class EventListTypeToken : TypeToken<Vector<ArrayMap<String, Any>>>()
