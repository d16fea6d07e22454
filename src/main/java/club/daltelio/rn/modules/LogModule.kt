/*
 * Exposes page statistics, analytics and JavaScript error logging to React Native under the name
 * "RNLog". Most methods find the page's activity through getRootTag and getTopActivity and forward
 * the call to that BaseActivity or to an analytics SDK. They then resolve the promise with null so
 * the JavaScript call completes. addEvent prefixes short event ids with the page id and hands
 * recording to EventLogTask. logJsException reports the error, lets the current screen react, and
 * keeps recent distinct messages through saveLocolErrorInfo.
 */
package club.daltelio.rn.modules

import android.net.Uri
import android.text.TextUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.reactnative.RNActivity
import club.daltelio.ui.main.MainActivity
import com.adjust.sdk.Adjust
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import club.daltelio.baselibrary.statistic.exception.StatParamsException
import club.daltelio.rn.utils.JsonConverter
import club.daltelio.ui.web.bridge.analytics.TrackEventHandler
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.system.FileUtils
import org.json.JSONArray
import org.json.JSONObject

class LogModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNLog"
    }

    // 页面 id 注册
    @ReactMethod
    fun registerPageID(params: ReadableMap, promise: Promise) {
        val topActivity = getTopActivity(getRootTag(params))
        if (topActivity is BaseActivity) {
            topActivity.onContentLayoutReady(params.getInt("id"))
        }
        // The promise resolves even when no BaseActivity is found, so JavaScript never sees a
        // failure here.
        promise.resolve(null)
    }

    @ReactMethod
    fun sendAdjustUrl(params: ReadableMap, promise: Promise) {
        // A missing or null "url" skips the Adjust call but still resolves.
        val url = if (params.hasKey("url")) params.getString("url") else null
        if (url != null) {
            Adjust.appWillOpenUrl(Uri.parse(url))
        }
        promise.resolve(null)
    }

    // url 注册
    @ReactMethod
    fun registerPageUrl(params: ReadableMap, promise: Promise) {
        val topActivity = getTopActivity(getRootTag(params))
        if (topActivity is BaseActivity) {
            if (params.hasKey("url")) {
                val url = params.getString("url")
                topActivity.onCustomEvent(url!!)
            }
        }
        promise.resolve(null)
    }

    // 页面渲染完成
    @ReactMethod
    fun renderFinish(params: ReadableMap, promise: Promise) {
        val topActivity = getTopActivity(getRootTag(params))
        if (topActivity is BaseActivity) {
            // renderFinish, networkStartTime and networkEndTime each mark one point on the
            // activity's statistic object and return no data.
            topActivity.statistic.onRenderEnd()
        }
        promise.resolve(null)
    }

    // 网络请求开始
    @ReactMethod
    fun networkStartTime(params: ReadableMap, promise: Promise) {
        val topActivity = getTopActivity(getRootTag(params))
        if (topActivity is BaseActivity) {
            topActivity.statistic.onNetworkStart()
        }
        promise.resolve(null)
    }

    // 网络请求结束
    @ReactMethod
    fun networkEndTime(params: ReadableMap, promise: Promise) {
        val topActivity = getTopActivity(getRootTag(params))
        if (topActivity is BaseActivity) {
            topActivity.statistic.onNetworkEnd()
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun addMarketingLog(params: ReadableMap, promise: Promise) {
        val topActivity = getTopActivity(getRootTag(params))
        if (topActivity is BaseActivity) {
            val json = JsonConverter.toJsonObject(params)
            // The params go as a JSON string to a TrackEventHandler built from the activity's
            // Firebase and app-events loggers. The promise resolves through PromiseResolveCallback
            // when the handler calls back.
            val analyticsHandler = TrackEventHandler(topActivity.getFirebaseAnalytics(), topActivity.getAppEventsLogger())
            analyticsHandler.trackEvent(topActivity as TracedPage, json.toString(), PromiseResolveCallback(promise))
        }
    }

    @ReactMethod
    fun addEvent(event: ReadableMap, promise: Promise) {
        if (!event.hasKey("mid") || event.isNull("mid")
            || event.isNull("et")) {
            Crashlytics.logException(StatParamsException())
        }
        val topActivity = getTopActivity(getRootTag(event))
        // The check above only logs to Crashlytics and does not return; a missing or null "mid"
        // resolves the promise here without recording the event.
        var mid = (if (event.hasKey("mid")) event.getString("mid") else null) ?: run { promise.resolve(null); return }

        val cellularPattern = "\\d+\\.\\d+"
        if (Regex(cellularPattern).matches(mid)) {
            val pageId = if (topActivity != null) (topActivity as BaseActivity).getTraceInfo()?.pageId else 0
            if (pageId != 0) {
                mid = "1.$pageId.$mid"
            }
        }
        val map = event.toHashMap()
        if (map.containsKey("mid")) {
            map["mid"] = mid
        }
        TaskRunner.post(EventLogTask(topActivity, map))
        // The promise resolves right after posting, so JavaScript does not wait for the event to
        // be recorded.
        promise.resolve(null)
    }

    @ReactMethod
    fun logJsException(params: ReadableMap, promise: Promise) {
        val errorInfo = params.getString("error")
        Crashlytics.logException(Throwable(errorInfo))
        XlogManager.logInfo("rn_log_ex", errorInfo)
        // The promise resolves before the UI reacts, so showError or reloadOnError does not hold
        // up the JavaScript side.
        promise.resolve(null)
        // MainActivity shows the error and RNActivity reloads; any other activity gets no
        // on-screen reaction.
        if (getCurrentActivity() is MainActivity) {
            (getCurrentActivity() as MainActivity).showError(errorInfo.orEmpty())
        } else if (getCurrentActivity() is RNActivity) {
            (getCurrentActivity() as RNActivity).reloadOnError(errorInfo.orEmpty())
        }
        // Persist only non-empty messages; MainActivity and RNActivity above get an empty
        // message when it is null.
        if (!TextUtils.isEmpty(errorInfo)) {
            saveLocolErrorInfo(errorInfo!!)
        }
    }

    /**
     * Keeps newest-first JavaScript error records in a cache file, each with its message and
     * capture time in milliseconds. Starting from [A, B, C], a new error D writes [D, A, B]. A
     * second D right after is dropped because it matches the newest entry, while a match with an
     * older entry is still added.
     */
    fun saveLocolErrorInfo(errorInfo: String) {
        try {
            val currentFileStr = FileUtils.readCacheFile("local_js_exception.txt")
            var errorFile: JSONArray? = null
            if (!TextUtils.isEmpty(currentFileStr)) {
                try {
                    // Unparseable content is treated as an empty list, so the next save overwrites
                    // it.
                    errorFile = JSONArray(currentFileStr)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            if (errorFile == null) {
                errorFile = JSONArray()
            }
            //新增错误信息
            val errorJson = JSONObject()
            val timeStamp = System.currentTimeMillis()
            errorJson.put("errorInfo", errorInfo)
            errorJson.put("timeStamp", timeStamp)
            // 当前异常文件中最新的错误与新增的错误一致时不在保存
            if (errorFile.length() > 0 && errorInfo == errorFile.optJSONObject(0).optString("errorInfo")) {
                return
            }
            // 最多保存3条错误数据，超过则丢弃最早的那条
            val errorInfoArray = JSONArray()
            errorInfoArray.put(0, errorJson)
            for (i in 0 until errorFile.length()) {
                val errorItem = errorFile.optJSONObject(i)
                // 最多保留 2 条旧记录
                if (i >= 2) break
                errorInfoArray.put(i + 1, errorItem)
            }
            FileUtils.saveToCacheFile(errorInfoArray.toString(), "local_js_exception.txt")
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    @ReactMethod
    fun addFabricLog(params: ReadableMap, promise: Promise) {
        // Without an "event" name nothing is logged, but the promise still resolves.
        val eventName = if (params.hasKey("event")) params.getString("event") else null
        eventName?.let {
            val customEvent = CustomEvent(eventName)
            val properties = if (params.hasKey("params")) params.getMap("params") else null
            properties?.let{
                val map = it.toHashMap()
                // Only string and numeric values become custom attributes; booleans, nested maps,
                // arrays and nulls are dropped.
                map.entries.forEach {
                    if (it.value is String) {
                        customEvent.putCustomAttribute(it.key, it.value as String?)
                    } else if (it.value is Number) {
                        customEvent.putCustomAttribute(it.key, it.value as Number?)
                    }
                }

            }
            Answers.getInstance().logCustom(customEvent);
        }
        promise.resolve(null);
    }

    @ReactMethod
    fun adjustWillOpenURL(params: ReadableMap, promise: Promise) {
        // Unlike sendAdjustUrl, a missing "url" resolves with a response map holding code 1 and an
        // empty message instead of null.
        if (params.hasKey("url")) {
            Adjust.appWillOpenUrl(Uri.parse(params.getString("url")))
            promise.resolve(null)
        } else {
            promise.resolve(getResponse(1))
        }
    }
}
