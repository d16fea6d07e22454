/*
 * Fetches three remote settings (the app config, the stat batching limits and the A/B test data),
 * each through its own Retrofit service, and applies them to in-memory managers and AppPrefs when
 * a body arrives. Each method subscribes on its own and keeps no Disposable, so the three requests
 * have no order between them and the loader holds no state. Errors from fetchConfig and fetchLimit
 * are dropped silently, while fetchAbTestData logs its error message to Crashlytics.
 */
package club.daltelio.ui.splash.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.JsonUtils2
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.rn.update.RnUpdater
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.splash.dataservice.ISplashService
import com.crashlytics.android.Crashlytics

/**
 * Splash page Data loader
 */

class SplashDataLoader {
    @SuppressLint("CheckResult")
    fun fetchConfig() {
        RetrofitManager.getDefaultRetrofit()
                .create(LoginApi::class.java)
                .getConfig(null)
                .subscribe({ configResponse ->
                    if (configResponse != null && configResponse.body != null) {
                        val config = configResponse.body
                        // The config fields are passed as given: rnUpdateInterval goes to
                        // setMaxRetry and rnUpdateRetryNum to setRetryNumFromConfig.
                        RnUpdater.setMaxRetry(config.rnUpdateInterval)
                        RnUpdater.setRetryNumFromConfig(config.rnUpdateRetryNum)
                        // The whole config body is stored as JSON through JsonUtils2, not only the
                        // two fields handed to RnUpdater above.
                        AppPrefs.getInstance().setSystemConfig(JsonUtils2.toJson(config))
                    }
                }, { })
    }

    @SuppressLint("CheckResult")
    fun fetchLimit() {
        RetrofitManager.getAltRetrofit().create(ISplashService::class.java)
                .getLimit().subscribe({ response ->
                    if (response != null && response.body != null) {
                        val statConfig = response.body
                        val duration = statConfig.duration
                        val length = statConfig.length
                        // Each value goes both to StatEventManager for the running process and to
                        // AppPrefs, so it outlasts this run.
                        StatEventManager.setFlushDelay(duration)
                        StatEventManager.setMaxBatchSize(length)
                        AppPrefs.getInstance().setStatDurationConfig(duration)
                        AppPrefs.getInstance().setStatLengthConfig(length)
                    }
                }, { })
    }

    @SuppressLint("CheckResult")
    fun fetchAbTestData() {
        RetrofitManager.getService(ISplashService::class.java)
                .getABTestData()
                .subscribe({ response ->
                    if (response.body != null) {
                        val abTestData = response.body
                        // A/B data is serialized with JsonUtils rather than JsonUtils2; a null
                        // body leaves the stored data unchanged.
                        AppPrefs.getInstance().setAbTestData(JsonUtils.getInstance().toJson(abTestData))
                    }
                }, { throwable -> Crashlytics.log(throwable.message) })
    }

}
