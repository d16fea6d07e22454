/*
 * Limits how many pages of certain kinds stay open, by listening to activity lifecycle callbacks.
 * onActivityCreated matches a new activity to configs: an RN activity by its initial page or
 * product-list flag, and any other activity by its class simple name. trackActivity records a
 * matched activity and finishes the oldest once over the limit. onActivityDestroyed removes it
 * again. The lists are shared state in this singleton.
 */
package club.daltelio.reactnative

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 页面栈数量限制控件
 */
object ActivityStackLimiter : Application.ActivityLifecycleCallbacks {

	/**
	 * Holds a name, a maximum count and the live activities for each kind. For example, opening a
	 * third ProductDetail pushes the count to 3, which is over 2, so the first one is finished.
	 */
	private val pageConfigs = arrayListOf(
			PageStackConfig("ProductDetail", 2, arrayListOf()),
			PageStackConfig("SearchResult", 1, arrayListOf()),
			PageStackConfig("Search", 1, arrayListOf()),
			PageStackConfig("IM", 1, arrayListOf()),
			PageStackConfig("ChatList", 1, arrayListOf())
	)


	override fun onActivityPaused(activity: Activity) {}

	override fun onActivityResumed(activity: Activity) {}

	override fun onActivityStarted(activity: Activity) {}

	/**
	 * This is the only place an activity leaves a list, so a finished page still counts until it
	 * is destroyed.
	 */
	override fun onActivityDestroyed(activity: Activity) {
		pageConfigs.forEach {
			if (it.list.contains(activity)) {
				it.list.remove(activity)
			}
		}
	}

	private fun trackActivity(activity: Activity, config: PageStackConfig) {
		val list = config.list
		list.add(activity)
		// Over the limit: finish the oldest page of this kind
		if (list.size > config.size) {
			list[0].finish()
		}
	}


	override fun onActivityStopped(activity: Activity) {}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
		if (activity is RNActivity) {
			pageConfigs.forEach {
				when {
					it.name == activity.getInitialPage() -> {
						trackActivity(activity, it)
					}
					(it.name == "SearchResult") && activity.isProductListPage() -> {
						trackActivity(activity, it)
					}
				}
			}

		} else {
			pageConfigs.forEach {
				if (activity != null && activity.javaClass.simpleName == it.name) {
					trackActivity(activity, it)
				}
			}
		}
	}
}
