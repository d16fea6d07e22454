package club.daltelio

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.adjust.AdjustTracker
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.reactnative.ActivityStackLimiter
import club.daltelio.reactnative.ReactNativePackage
import club.daltelio.rn.update.RnUpdateManager
import club.daltelio.router2.ActHandler
import club.daltelio.router2.AppSchemeHandler
import club.daltelio.router2.CartHandler
import club.daltelio.router2.CategoryHandler
import club.daltelio.router2.HomeHandler
import club.daltelio.router2.LoginHandler
import club.daltelio.router2.MessageCenterHandler
import club.daltelio.router2.NativeRnHandler
import club.daltelio.router2.PhoneHandler
import club.daltelio.router2.ProductDetailHandler
import club.daltelio.router2.SearchHandler
import club.daltelio.router2.SearchResultHandler
import club.daltelio.router2.UdeskHandler
import club.daltelio.router2.UserCenterHandler
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The application: holds the React Native host and starts, at launch, what the rest of the app
 * expects to be running (routes and their interceptors, the RN bundle config, Adjust, the RN page
 * stack limiter). The companion object is the app-wide helper: `FFApplication.instance`,
 * `getInstance()`, `requireInstance()`, `helper.*`, `INSTANCE.*` and `globalContext` all reach the
 * same application.
 */
class FFApplication : BaseApplication(), ReactApplication {

    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(ReactNativePackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        initRoutes()

        // The bundle config is loaded before any RN page asks for a component; pages wait for
        // ready through runWhenReady.
        RnUpdateManager.initConfig()
        RnUpdateManager.isReady = true
        RnUpdateManager.runPendingTasks()

        initAdjust()

        registerActivityLifecycleCallbacks(ActivityStackLimiter)
    }

    /**
     * Loads the route table and puts the router2 handlers in front of it as interceptors.
     */
    private fun initRoutes() {
        Router.initRoutes()
        Router.addInterceptor(PhoneHandler)
        Router.addInterceptor(AppSchemeHandler)
        Router.addInterceptor(LoginHandler)
        Router.addInterceptor(NativeRnHandler)
        Router.addInterceptor(ActHandler)
        Router.addInterceptor(CartHandler)
        Router.addInterceptor(UserCenterHandler)
        Router.addInterceptor(HomeHandler)
        Router.addInterceptor(CategoryHandler)
        Router.addInterceptor(SearchResultHandler)
        Router.addInterceptor(SearchHandler)
        Router.addInterceptor(ProductDetailHandler)
        Router.addInterceptor(MessageCenterHandler)
        Router.addInterceptor(UdeskHandler)
    }

    /**
     * No channel key is built into this app, so Adjust keeps its default tracker. A deferred deep
     * link from Adjust is stored as the Adjust referrer, which DeferredDeeplinkHandler reads.
     */
    private fun initAdjust() {
        val adjustKey = ""
        CookieHelper.setAdjustKey(adjustKey)
        AdjustTracker.initialize(this, adjustKey) { url ->
            AppPrefs.getInstance().setAdjustAdsReferrer(url)
        }
    }

    /**
     * Video proxy for the player. No local caching proxy runs in this app, so the URL to play is
     * the original URL.
     */
    class VideoProxy {
        fun getProxyUrl(url: String): String = url
    }

    /**
     * Proxy cache handle for the player: getProxyUrl gives the request for a URL, which the player
     * cancels on release. With no caching proxy running there is no download to stop.
     */
    class HttpProxyCache {
        fun getProxyUrl(url: String?): ProxyRequest = ProxyRequest(url)
    }

    class ProxyRequest(val url: String?) {
        fun cancel() {}
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: FFApplication
            @JvmName("instanceRef") get

        private val videoProxy = VideoProxy()
        private val httpProxyCache = HttpProxyCache()

        @JvmStatic
        fun getInstance(): FFApplication = instance

        @JvmStatic
        fun requireInstance(): FFApplication = instance

        fun instance(): FFApplication = instance

        val helper: Companion
            @JvmName("helperRef") get() = this

        /**
         * The application as a Context.
         */
        fun getHelper(): Context = instance

        val INSTANCE: Companion
            @JvmName("instanceHolder") get() = this

        val globalContext: Context
            get() = instance.applicationContext

        val context: Context
            @JvmName("contextRef") get() = instance

        fun getContext(): Context = instance

        val appContext: Context
            @JvmName("appContextRef") get() = instance.applicationContext

        fun getAppContext(): Context = instance.applicationContext

        val application: Application
            @JvmName("applicationRef") get() = instance

        fun getApplication(): Application = instance

        val executorService: ExecutorService = Executors.newCachedThreadPool()

        val executor: Executor
            @JvmName("executorRef") get() = executorService

        fun getExecutor(): Executor = executorService

        @JvmStatic
        fun getProxy(context: Context): VideoProxy = videoProxy

        @JvmStatic
        fun getHttpProxyCache(context: Context): HttpProxyCache = httpProxyCache
    }
}
