/*
 * Records page impressions and page durations by page name and queues them on NativeStatQueue
 * rather than StatEventManager. Both events put the name under "o" and "url", with ot "page". An
 * empty name records nothing.
 */
package club.daltelio.baselibrary.statistic.user

import android.content.Context
import android.text.TextUtils
import club.daltelio.baselibrary.statistic.NativeStatQueue
import club.daltelio.baselibrary.statistic.play.PlayEventNames
import java.util.Hashtable

object PageTracker {

    fun trackPageView(context: Context, pageName: String) {
        if (TextUtils.isEmpty(pageName)) {
            return
        }

        val map = Hashtable<String, Any>()
        //事件类型
        map["et"] = "impression"
        //事件名称
        map["o"] = pageName
        //组件类型
        map["ot"] = "page"
        // 页面Id
        map["url"] = pageName

        NativeStatQueue.addEvent(map, context)
    }

    fun trackPageDuration(context: Context, pageName: String, startTime: Long) {
        // startTime is a wall-clock time in ms: startTime 10000 with the clock at 12500 gives dur
        // 2500. A startTime of 0 or less records nothing.
        if (TextUtils.isEmpty(pageName) || startTime <= 0) {
            return
        }

        val map = Hashtable<String, Any>()
        //事件类型
        map["et"] = PlayEventNames.timeKey
        //事件名称
        map["o"] = pageName
        //组件类型
        map["ot"] = "page"
        // 页面Id
        map["url"] = pageName
        // 持续时间，毫秒
        map["dur"] = System.currentTimeMillis() - startTime

        NativeStatQueue.addEvent(map, context)
    }
}
