/*
 * Builds statistic events as Hashtable parameter maps and passes them to
 * StatEventManager.recordEvent. Each map carries an event type under "et" and a dotted path under
 * "mid". Click-style events build that path in buildMid from page, module and component ids,
 * reading missing ids from view tags up the view tree. Page, deep-link and app-state events use a
 * fixed "1" or "1.<pageId>". When buildMid finds a zero id it reports a StatParamsException
 * through CrashLogger and drops the event instead of throwing.
 */
package club.daltelio.baselibrary.statistic.user

import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import android.util.ArrayMap
import android.view.View
import android.view.ViewParent
import club.daltelio.baselibrary.R
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.exception.StatParamsException
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.view.TracedPage
import java.util.Hashtable

object EventTracker {

    @JvmStatic
    @JvmOverloads
    fun trackEvent(view: View? = null, componentId: Int, baseView: TracedPage, customEvent: Hashtable<String, Any>? = Hashtable(), moduleId: Int = -1, eventType: String = "click", hasComponent: Boolean = false, pageId: Int? = null) {
        // A null mid means an id resolved to 0; the event is dropped with nothing recorded.
        val mid = buildMid(view, moduleId, hasComponent, componentId, baseView, pageId) ?: return

        // The caller's map is changed in place: et and mid overwrite any keys of those names, and
        // a null map is replaced by a fresh one.
        val map = customEvent ?: Hashtable()
        map["et"] = eventType
        map["mid"] = mid

        StatEventManager.recordEvent(map, baseView)
    }

    @JvmStatic
    @JvmOverloads
    fun trackClick(componentId: Int, baseView: TracedPage, customEvent: Hashtable<String, Any>? = Hashtable(), moduleId: Int = -1) {
        // view is null and hasComponent is false, so no tag lookup happens and no sub-id is
        // appended.
        trackEvent(null, componentId, baseView, customEvent, moduleId, "click", false)
    }

    @JvmStatic
    @JvmOverloads
    fun trackClickEvent(componentId: Int, baseView: TracedPage, customEvent: Hashtable<String, Any>? = Hashtable(), moduleId: Int = -1, eventType: String = "click", hasComponent: Boolean = false) {
        // With view null, tag lookups are skipped and the passed ids are used as given.
        trackEvent(null, componentId, baseView, customEvent, moduleId, eventType, hasComponent)
    }

    private fun buildMid(view: View?, moduleId: Int, hasComponent: Boolean, componentId: Int, baseView: TracedPage, pageId: Int?): String? {
        // The sub-id keeps the passed componentId, because finalComponentId below may be replaced
        // by a view tag.
        val subId = if (hasComponent) componentId else 0

        var moduleIdFinal = moduleId
        if (moduleId == -1 && view != null) {
            moduleIdFinal = findTagId(view, R.id.module_id)
        }
        // An explicit pageId overrides the page's own id.
        val pageIdFinal = pageId ?: baseView.pageId
        var finalComponentId = componentId
        if (hasComponent && view != null) {
            finalComponentId = findTagId(view, R.id.component_id)
        }

        // 0 marks an id that could not be resolved, because findTagId returns 0 when no tag is
        // found; negative values such as the default -1 pass this check.
        if (pageIdFinal == 0 || moduleIdFinal == 0 || finalComponentId == 0) {
            val e = StatParamsException("pageId or moduleId or componentId must not be 0, pageId $pageIdFinal moduleId $moduleIdFinal componentId $finalComponentId")
            CrashLogger.logException(e)
            return null
        }

        // The if-expression is the last operand of the concatenation, so ".subId" is appended only
        // when subId is positive.
        return "1." + pageIdFinal + "." + moduleIdFinal + "." + finalComponentId + if (subId > 0) ".$subId" else ""
    }

    /** 从 view 开始沿父 view 向上查找第一个设置了该 tag 的值，找不到返回 0 */
    @JvmStatic
    fun findTagId(v: View, id: Int): Int {
        var tag = v.getTag(id)
        var parent: ViewParent? = v.parent
        // The loop ends at the first parent that is not a View, which is where the view hierarchy
        // ends.
        while (tag == null && parent is View) {
            tag = parent.getTag(id)
            parent = (parent as View).parent
        }
        // A tag that holds something other than an Int throws ClassCastException here.
        return (tag as Int?) ?: 0
    }

    @JvmStatic
    fun trackImpression(baseView: TracedPage) {
        var stateId: Int = 0
        // The lambda ends in an assignment, so let returns Unit and not null; the UserStatistics
        // branch runs only when traceInfo itself is null.
        baseView.traceInfo?.let { stateId = it.pageId } ?: run {
            stateId = UserStatistics.getViewState(baseView)
        }
        val mPageId = stateId

        // A page id of 0 or less records no impression.
        if (mPageId > 0) {
            val params = Hashtable<String, Any>()
            //页面id
            params["mid"] = "1.$mPageId"
            //事件类型
            params["et"] = "impression"
            // Errors from recordEvent are caught and logged here, so a failed impression never
            // reaches the caller.
            try {
                StatEventManager.recordEvent(params, baseView)
            } catch (ex: Throwable) {
                XlogManager.logInfo(tag = "event_impression", text = ex.message)
                ex.printStackTrace()
            }

        }
    }

    @JvmStatic
    fun trackStay(baseView: TracedPage) {
        // Nothing is recorded unless traceInfo and its showTime are both set.
        baseView.traceInfo?.showTime?.let { _ ->
            var stateId: Int = 0
            baseView.traceInfo?.let { stateId = it.pageId } ?: run {
                stateId = UserStatistics.getViewState(baseView)
            }
            val mPageId = stateId

            // showTime is taken as a start time in ms: showTime 1000 with the clock at 4500 gives
            // dur 3500. A showTime of 0 or less gives 0, and then no event is sent.
            val stayDuration = if (baseView.traceInfo!!.showTime!! > 0)
                System.currentTimeMillis() - baseView.traceInfo!!.showTime!!
            else
                0L

            if (mPageId > 0 && stayDuration > 0) {
                //stay统计
                val params = Hashtable<String, Any>()
                //页面id
                params["mid"] = "1.$mPageId"
                //事件类型
                params["et"] = "stay"
                //持续时间
                params["dur"] = stayDuration
                StatEventManager.recordEvent(params, baseView)
            }
        }
    }

    @JvmStatic
    fun trackDeepLink(url: String?, host: String?, pushId: String?) {
        // Both url and host are required; if either is missing, nothing is recorded.
        if (url == null || host == null) {
            return
        }
        val params = Hashtable<String, Any>()
        params["et"] = "deep_link" //事件类型
        params["mid"] = "1" //页面id
        // The host goes under "url" and the full url under "linktype".
        params["url"] = host
        if (pushId != null) {
            params["pushid"] = pushId
        }
        params["linktype"] = url

        StatEventManager.recordEvent(params)
    }

    @JvmStatic
    fun trackNotificationSwitch(context: Context) {
        // Stored as Int 1 or 0, not as a Boolean.
        val isEnabled = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) 1 else 0
        val params = Hashtable<String, Any>()
        params["et"] = "notice_switch"
        params["mid"] = "1"
        params["state"] = isEnabled

        StatEventManager.recordEvent(params, null)
    }

    @JvmStatic
    fun trackBuild() {
        val params = Hashtable<String, Any>()
        params["et"] = "build"
        params["mid"] = "1"
        // Reported as "Build/" followed by the OS build ID.
        params["info"] = "Build/" + Build.ID

        StatEventManager.recordEvent(params, null)
    }

    /**
     * 统计 rn 包状态
     *
     * @param state
     * @param rnVersion
     * @param duration 耗时
     * @param size 包的大小
     * @param fromVersion 原来版本
     */
    @JvmStatic
    fun trackRnStatus(state: String, rnVersion: String, duration: Long = -1, size: Long = 0, fromVersion: String = "") {
        val params = Hashtable<String, Any>()
        params["et"] = "rn_status"
        params["mid"] = "1"
        params["state"] = state
        // A duration of 0 or less, including the default -1, leaves dur out; size 0 and an empty
        // fromVersion are likewise left out of info.
        if(duration > 0) {
            params["dur"] = duration
        }

        val info = ArrayMap<String, Any>()
        info["version"] = rnVersion
        if(size > 0) {
            info["size"] = size
        }
        if (fromVersion != "") {
            info["fromVersion"] = fromVersion
        }

        // info is nested as an ArrayMap inside the top-level Hashtable.
        params["info"] = info

        StatEventManager.recordEvent(params, null)
    }

    @JvmStatic
    fun trackRnInfo(state: String, name: String? = null, rnVersion: String? = null, src: Map<String, Any>? = null, fromVersion: String = "") {
        val params = Hashtable<String, Any>()
        params["et"] = "rn_status"
        params["mid"] = "1"
        params["state"] = state

        val info = ArrayMap<String, Any>()
        name?.let { info["name"] = it }
        rnVersion?.let { info["rnVersion"] = it }
        if(fromVersion != "") {
            info["fromVersion"] = fromVersion
        }
        // src entries are added last, so they overwrite name, rnVersion or fromVersion under the
        // same keys.
        src?.let { info.putAll(it) }

        params["info"] = info

        StatEventManager.recordEvent(params, null)
    }

    fun trackAppUpdateState(state: String, isForce: Boolean, status: Int? = null) {
        val params = Hashtable<String, Any>()
        params["et"] = "app_update"
        params["mid"] = "1"
        params["state"] = state
        params["force"] = isForce
        // install_status is added only when a status is given.
        status?.let { params["install_status"] = it }

        StatEventManager.recordEvent(params, null)
    }

    @JvmStatic
    fun trackAppSecurity(info: String) {
        val params = Hashtable<String, Any>()
        params["et"] = "app_security"
        params["mid"] = "1"
        params["info"] = info

        StatEventManager.recordEvent(params, null)
    }
}
