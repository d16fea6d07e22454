package club.daltelio.baselibrary.statistic

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.WeakHashMap
import club.daltelio.baselibrary.statistic.user.PageTracker
import club.daltelio.baselibrary.view.BaseActivity

object ActivityTracker: Application.ActivityLifecycleCallbacks {
    private var startTime = 0L
    private val startTimes = WeakHashMap<Activity, Long>()
    private var background = false
    private var activityCount = 0

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        trackPageEnter(activity)
    }

    /**
     * Each activity keeps its own start time, which is used for its page duration.
     */
    override fun onActivityStarted(activity: Activity) {
        startTime = System.currentTimeMillis()
        startTimes[activity] = startTime
        activityCount++
        if (background) {
            background = false
            StatEventManager.resetSession()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        trackPageLeave(activity)
        // The count reaches 0 only when every started activity has stopped, and that is what marks
        // the app as backgrounded; an activity stopped to be recreated (a rotation) does not.
        activityCount--
        if (activityCount == 0 && !activity.isChangingConfigurations) {
            background = true
            StatEventManager.onAppBackground()
        }
    }

    private fun trackPageLeave(activity: Activity) {
        if (activity !is BaseActivity) return
        val pageName = activity.getPageName()
        PageTracker.trackPageDuration(activity, pageName, startTimes.remove(activity) ?: startTime)
    }

    private fun trackPageEnter(activity: Activity) {
        if (activity !is BaseActivity) return
        val pageName = activity.getPageName()
        PageTracker.trackPageView(activity, pageName)
    }
}
