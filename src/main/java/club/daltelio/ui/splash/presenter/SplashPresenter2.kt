/*
 * Runs the splash-screen startup work on a background thread: legacy cookie setup, logging init,
 * cookie defaults, country detection, remote config, install and session reporting, the stat
 * service and device reports. attachActivity starts all of it from one TaskRunner.postBackground
 * block, but most steps only subscribe to network calls, so their results arrive in any order.
 * Country handling is shared through AppPrefs: requestCountryCode and loadCountryList each pass
 * the value they fetched to applyCountryList, which reads the other value from AppPrefs. The
 * needUpdateIpCountry flag gates that work and is cleared by the first applyCountryList call that
 * gets past its early returns.
 */
package club.daltelio.ui.splash.presenter

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieSyncManager
import club.daltelio.FFApplication
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.country.DOMForXml
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.install.AppInstallUploader
import club.daltelio.baselibrary.log.DeviceInfoApi
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.StatService
import club.daltelio.baselibrary.statistic.StatServiceCompact
import club.daltelio.baselibrary.statistic.TrackApi
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.utils.DeviceInfoUtils as DeviceUtils
import club.daltelio.baselibrary.utils.IllegalVerify
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.update.RnUpdateManager
import club.daltelio.ui.splash.dataservice.IGenderService
import club.daltelio.ui.splash.dataservice.ISplashService
import club.daltelio.ui.web.presenter.WebCacheManager
import com.crashlytics.android.Crashlytics
import org.json.JSONObject
import java.util.Hashtable

/**
 * Presenter for the splash view; attachActivity is its entry point, and the view's context is used
 * to start or schedule the stat service.
 */
class SplashPresenter2(view: ActivityContract.View2) : BasePresenter<ActivityContract.View2>(view), ActivityContract.Presenter {

    override fun attachActivity(activity: BaseActivity) {
        // The block below runs off the caller's thread, and initLibraries runs before any request
        // here is issued, so its cookie values are set when the later calls start.
        TaskRunner.postBackground {
            try {
                // CookieSyncManager is only created below Lollipop; any exception from it is
                // printed and startup carries on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(activity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            XlogManager.initXlog()

            initLibraries()

            // Both country requests are asynchronous and either may answer first; applyCountryList
            // copes with either order by reading the missing value from AppPrefs.
            requestCountryCode()
            loadCountryList()
            fetchAbTestData()
            fetchSplashConfig()
            reportSessionStart(activity)
            reportInstall()
            startStatService()
            uploadDeviceStat(activity)

            reportDeviceStat()

            RnUpdateManager.reportLaunch()

            IllegalVerify.runSecurityChecks(activity)

            uploadDeviceIds()
        }
    }


    @SuppressLint("CheckResult")
    private fun uploadDeviceIds() {
        // The try only catches exceptions thrown while building or subscribing; errors delivered
        // through the subscription go to the empty error callback.
        try {
            RetrofitManager.getService(DeviceInfoApi::class.java)
                    .getInfo("deviceIds")
                    .subscribe({ response ->
                        if (response != null && response.body != null && !response.body.deviceIds.isEmpty()) {
                            val deviceIds = response.body.deviceIds
                            // The log is uploaded only when this device's Android ID is in the
                            // returned list; with no break, a duplicated matching id calls
                            // uploadLogFile once per copy.
                            for (deviceId in deviceIds) {
                                if (TextUtils.equals(DeviceUtils.getAndroidId(), deviceId)) {
                                    XlogManager.uploadLogFile()
                                }
                            }
                        }
                    }, { /*no op.*/ })
        } catch (e: Exception) {
            XlogManager.logInfo("uploadXlog", e.message)
        }
    }

    @SuppressLint("CheckResult")
    fun uploadDeviceStat(activity: BaseActivity) {
        val deviceInfo = DeviceUtils.getDeviceInfo(activity)
        // The device info is turned into a JSON string and encrypted with AESEncryptUtil before
        // posting; success does nothing, failure is logged to Crashlytics and CrashLogger.
        val info = JSONObject(deviceInfo).toString()
        RetrofitManager.getAltRetrofit().create(TrackApi::class.java).postDeviceStat(AESEncryptUtil.encrypt(info))
                .subscribe({ /* no op.*/ }, { throwable ->
                    Crashlytics.log("Upload Base Device Info Failed")
                    CrashLogger.logThrowable(throwable)
                })
    }

    @SuppressLint("CheckResult")
    private fun loadCountryList() {
        val countryService = RetrofitManager.getDefaultRetrofit().create(ISplashService::class.java)
        // retry(3) resubscribes up to three times after an error, so up to four attempts are made
        // before logException runs.
        countryService.getCountryList().retry(3)
                .subscribe({ countryListResponse ->
                    if (null != countryListResponse) {
                        saveCountryList(countryListResponse.countryCode)
                        // Passing null for the IP code makes applyCountryList use the
                        // ipCountryCode already stored in AppPrefs.
                        applyCountryList(null, countryListResponse.countryCode)
                    } else {
                        saveCountryList(null)
                    }
                }) { throwable -> logException(throwable) }
    }


    @SuppressLint("CheckResult")
    private fun requestCountryCode() {
        // On first install the flag is forced true, so the IP country is requested at least once.
        if (AppPrefs.getInstance().isFirstInstall) {
            AppPrefs.getInstance().needUpdateIpCountry = true
        }

        if (!AppPrefs.getInstance().needUpdateIpCountry) {
            return
        }

        val params = HashMap<String, Any>()
        // The Android SDK level is the only request parameter.
        params.put("version", Build.VERSION.SDK_INT)

        val service = RetrofitManager.getDefaultRetrofit().create(IGenderService::class.java)
        service.getCountryCode(params).retry(3)
                .subscribe({ countryCodeResponse ->
                    if (null != countryCodeResponse) {
                        // A null country code leaves the stored code and the flag as they were.
                        if (countryCodeResponse.body.countryCode != null) {
                            AppPrefs.getInstance().ipCountryCode = countryCodeResponse.body.countryCode
                            applyCountryList(countryCodeResponse.body.countryCode, null)
                        }
                    }
                }) { throwable -> logException(throwable) }
    }

    /**
     * 根据 IP 国家Code 设置当前国家
     *
     * @param ipCountryCode Ip 国家Code
     * @param countryList   当前所有国家集合
     */
    private fun applyCountryList(ipCountryCode: String?, countryList: String?) {
        if (!AppPrefs.getInstance().needUpdateIpCountry) {
            return
        }
        // Either argument may be null; the missing one is read from AppPrefs, e.g. a call from
        // loadCountryList passes (null, "au,...,in,...") and takes the stored ipCountryCode.
        var countryCode = ipCountryCode ?: AppPrefs.getInstance().ipCountryCode
        val allCountry: String = countryList ?: AppPrefs.getInstance().countryCode
        val countryListParams = allCountry.split(",")

        // Returning here keeps needUpdateIpCountry true, so the other response's call can still
        // apply the country later.
        if (StringUtils.isEmpty(countryCode) || countryListParams.isEmpty()) {
            return
        }
        // The match ignores case, so "IN" is found in a list of lower-case codes such as "in";
        // the later bean match ignores case too.
        val index = countryListParams.indexOfFirst { it.equals(countryCode, ignoreCase = true) }
        if (index <= -1) {
            // 不在国家集合中时默认为 IN
            countryCode = "IN"
        }

        // With an IP code such as "JP" that is not in the list, countryCode is now "IN", and only
        // a bean whose code matches it is saved and pushed into the cookies; if no bean matches,
        // nothing is saved.
        val countryBeans = DOMForXml.getInstance().fullCountryList
        for (bean in countryBeans) {
            if (bean.code.equals(countryCode, ignoreCase = true)) {
                CountryHelper.saveCountry(arrayOf(bean.name, bean.code))
                CookieHelper.setCountry()
                CookieHelper.flushCookies()
            }
        }
        // The flag is cleared even when no bean matched, so every later call returns at the first
        // check.
        AppPrefs.getInstance().needUpdateIpCountry = false
    }

    private fun saveCountryList(countryList: String?) {
        // A nonempty server list replaces the stored one; otherwise the stored list is kept, and
        // the built-in list is written only when nothing is stored yet.
        if (StringUtils.isNotEmpty(countryList)) {
            AppPrefs.getInstance().countryCode = countryList
        } else {
            if (StringUtils.isEmpty(AppPrefs.getInstance().countryCode)) {
                AppPrefs.getInstance().countryCode = "au,bh,bd,br,ca,cn,eg,fr,in,id,il,kw,lb,my,mx,om,ph,qa,sa,sg,es,lk,th,ae,gb,us,vn"
            }
        }
    }

    private fun fetchSplashConfig() {
        // A new SplashDataLoader is created for each use; it has no fields, so instances are
        // interchangeable.
        val splashDataLoader = SplashDataLoader()
        splashDataLoader.fetchLimit()
        splashDataLoader.fetchConfig()
    }


    private fun reportInstall() {
        AppInstallUploader().start()
    }

    private fun reportSessionStart(activity: BaseActivity) {
        activity.logFacebookEvent("session_start")
        activity.logFirebaseEvent("session_start", null)
    }

    private fun startStatService() {
        // From Android O the stat work goes through JobScheduler, because background service
        // starts are restricted there; older versions start StatService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                scheduleStatJob()
            } catch (ex: Throwable) {
                logException(ex)
            }
        } else {
            val intent = Intent(view.getContext(), StatService::class.java)
            view.getContext().startService(intent)
        }

        // Runs on every version, even when scheduling threw, since that exception is caught above.
        WebCacheManager().updateWebCache()
    }


    @TargetApi(Build.VERSION_CODES.O)
    private fun scheduleStatJob() {
        val serviceName = ComponentName(view.getContext(), StatServiceCompact::class.java)
        // Scheduling again with the same job id replaces the pending job instead of adding
        // another; the job may run on any network connection.
        val jobInfo = JobInfo.Builder(10112, serviceName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build()
        (view.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)
    }

    private fun fetchAbTestData() {
        SplashDataLoader().fetchAbTestData()
    }

    private fun reportDeviceStat() {
        // Builds a "device" stat event with the system language nested under "info" and hands it
        // to StatEventManager.
        val baseParams = Hashtable<String, Any>()
        baseParams.put("et", "device")
        baseParams.put("mid", "1")
        val info = HashMap<String, String>()
        val language = DeviceUtils.getSystemLanguage()
        info.put("language", language)
        baseParams.put("info", info)
        StatEventManager.recordEvent(baseParams)
    }

    companion object {
        /**
         * Kept in the companion object so it can be called without a presenter; each setter writes
         * one cookie value, and flushCookies comes last so all of them are written after being
         * set.
         */
        fun initLibraries() {
            CookieHelper.setGoogleAdsId()
            CookieHelper.setNetworkSpeed(-1)
            CookieHelper.syncLocalCookies()
            CookieHelper.setCurrentLanguage()
            CookieHelper.setAndroidId()
            CookieHelper.setTimeZone()
            CookieHelper.setModel()
            CookieHelper.setSdkVersion()
            CookieHelper.updateStatistics()
            CookieHelper.setCountry()
            CookieHelper.setGender()
            CookieHelper.setDefaultChannel()
            CookieHelper.setScreenWidth()
            CookieHelper.setScreenHeight()
            CookieHelper.setOsVersion()
            // Uses the application context from FFApplication.helper rather than an activity.
            CookieHelper.setNetworkType(FFApplication.helper.getContext())
            CookieHelper.setNewCustomer()
            CookieHelper.flushCookies()
        }
    }
}
