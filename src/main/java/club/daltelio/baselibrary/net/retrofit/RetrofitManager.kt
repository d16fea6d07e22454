/*
 * Holds the app's Retrofit instances. Three are created lazily on first use and kept: default base
 * URL, track URL and node-api path. buildRetrofit and createRetrofit make fresh ones. Each
 * instance gets its own OkHttpClient from buildOkHttpClient, but all clients share one disk Cache.
 * Base URLs are read from NetworkHelper only at creation, so later changes reach none of the
 * cached instances.
 */
package club.daltelio.baselibrary.net.retrofit

import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.net.NetworkHelper
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    private var defaultRetrofit: Retrofit? = null
    private var nodeApiRetrofit: Retrofit? = null
    private var altRetrofit: Retrofit? = null
    private val serviceCache = HashMap<Class<*>, Any>()
    private var sharedCache: Cache? = null

    fun getDefaultRetrofit(): Retrofit {
        if (defaultRetrofit == null) {
            // GsonConverterFactory.create() builds its own Gson, not the GsonHolder one that
            // JsonConverterFactory uses.
            defaultRetrofit = Retrofit.Builder()
                .client(buildOkHttpClient())
                .baseUrl(NetworkHelper.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ObservableCallAdapterFactory())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.io()
                    )
                )
                .build()
        }
        return defaultRetrofit!!
    }

    fun getAltRetrofit(): Retrofit {
        if (altRetrofit == null) {
            altRetrofit = Retrofit.Builder()
                .client(buildOkHttpClient())
                .baseUrl(NetworkHelper.trackUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ObservableCallAdapterFactory())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.io()
                    )
                )
                .build()
        }
        return altRetrofit!!
    }

    fun getNodeApiRetrofit(): Retrofit {
        if (nodeApiRetrofit == null) {
            // BaseUrlInterceptor is added after the logging and cookie interceptors, so it runs
            // after both of them.
            nodeApiRetrofit = Retrofit.Builder()
                .client(
                    buildOkHttpClient().newBuilder()
                        .addInterceptor(BaseUrlInterceptor)
                        .build()
                )
                .baseUrl("${NetworkHelper.baseUrl}node-api/v1/app/")
                .addConverterFactory(JsonConverterFactory())
                .addCallAdapterFactory(ObservableCallAdapterFactory())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.io()
                    )
                )
                .build()
        }
        return nodeApiRetrofit!!
    }

    fun buildRetrofit(
        okHttpClient: OkHttpClient = buildOkHttpClient(),
        serverPath: String = "https://app.shop.example/"
    ): Retrofit {
        return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(serverPath)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ObservableCallAdapterFactory())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.io()
                    )
                )
                .build()
    }

    fun createRetrofit(serverPath: String): Retrofit {
        val client = buildOkHttpClient()
        return buildRetrofit(client, serverPath)
    }

    fun <T> getService(service: Class<T>): T {
        // One proxy is kept per interface class, always built from the default Retrofit; the first
        // call also creates that Retrofit if needed.
        var cached: Any? = serviceCache[service]
        if (cached == null) {
            cached = getDefaultRetrofit().create(service)
            if (cached != null) {
                serviceCache[service] = cached!!
            }
        }
        return cached as T
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val dispatcher = Dispatcher()
        // At most 64 calls run at once on this client and 20 per host; further enqueued calls wait
        // in the dispatcher queue.
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 20

        val builder = OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .dispatcher(dispatcher)

        val file = File(BaseApplication.instance.cacheDir.absolutePath + "/okhttp")
        // 2097152 bytes is 2 MiB; the Cache made on the first build is reused by every later
        // client, so all of them use one object for the directory.
        val cache = sharedCache ?: Cache(file, 2097152L).also { sharedCache = it }
        return builder
                .cache(cache)
                .addInterceptor(LoggingInterceptor.Builder().loggable(false).setLevel(Level.BODY).build())
                .addInterceptor(CookieHeaderInterceptor())
                .build()
    }

}
