/*
 * Error consumer that saves a failed batch to preferences so a later upload can send it again.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.utils.GsonHolder
import club.daltelio.baselibrary.utils.AppPrefs
import io.reactivex.functions.Consumer
import java.util.Vector

internal class RestoreEventsOnError internal constructor(private val events: Vector<MutableMap<String, Any?>>) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        // The batch is serialized to JSON, replacing any previously stored string. Setting
        // storedLoaded to true makes the next uploadEvents read the stored batch and merge it into
        // that upload.
        val str = GsonHolder.getGson().toJson(events)
        AppPrefs.getInstance().events = str
        StatEventManager.setStoredLoaded(true)
    }
}
