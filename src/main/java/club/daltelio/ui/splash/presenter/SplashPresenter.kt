/*
 * Loads the opening-page language config and A/B test data and pushes each to the view. Language
 * loading builds its own Retrofit on NetworkHelper.baseUrl with a short-timeout OkHttpClient. On a
 * null response or any error it falls back to a built-in list, so the view gets a showLanguage
 * call either way. A/B data comes through the RetrofitManager service and is shown only when a
 * response arrives; its errors go to ErrorLogger.
 */
package club.daltelio.ui.splash.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.net.retrofit.CookieHeaderInterceptor as BaseInterceptor
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.splash.contract.SplashContract
import club.daltelio.ui.splash.dataservice.IGenderService
import club.daltelio.ui.splash.dataservice.ISplashService
import club.daltelio.ui.splash.model.Language
import club.daltelio.ui.splash.model.LanguageConfig
import club.daltelio.ui.splash.model.LanguageItem
import io.reactivex.functions.Consumer
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class SplashPresenter(view: SplashContract.View2) : BasePresenter<SplashContract.View2>(view), SplashContract.Presenter {
    @SuppressLint("CheckResult")
    override fun loadLanguageConfig() {
        // Built on each call, so these 3-second timeouts govern only this request.
        val client = createHttpClient()
        RetrofitManager.buildRetrofit(client, NetworkHelper.baseUrl)
                .create(IGenderService::class.java)
                .getLanguageConfig()
                .subscribe(object : Consumer<BaseResponse<Language>> {
                    override fun accept(response: BaseResponse<Language>?) {
                        if (response != null) {
                            requireView.showLanguage(response.body)
                        } else {
                            requireView.showLanguage(getDefaultLanguage())
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Any failure, including a timeout, also yields the default list: for example,
                    // a server that does not accept the connection within 3 seconds lands here.
                    override fun accept(throwable: Throwable) {
                        requireView.showLanguage(getDefaultLanguage())
                    }
                })
    }

    @SuppressLint("CheckResult")
    override fun loadAbTestData() {
        RetrofitManager.getService(ISplashService::class.java)
                .getABTestData()
                .subscribe(object : Consumer<BaseResponse<ABTestData>> {
                    override fun accept(response: BaseResponse<ABTestData>?) {
                        // A null response shows nothing, so in that case the view gets no call for
                        // A/B data.
                        if (response != null) {
                            requireView.showAbTestData(response.body)
                        }
                    }
                }, ErrorLogger)
    }

    /**
     * Used when the config call gives nothing; lists eight languages, each display name with a
     * two-letter code, English first.
     */
    private fun getDefaultLanguage(): Language {
        val config = LanguageConfig(
                "en-US",
                "device-language",
                true,
                listOf(
                        LanguageItem("English", "en"),
                        LanguageItem("Español", "es"),
                        LanguageItem("Português", "pt"),
                        LanguageItem("Bahasa Indonesia", "id"),
                        LanguageItem("हिन्दी", "hi"),
                        LanguageItem("العربية", "ar"),
                        LanguageItem("Italiano", "it"),
                        LanguageItem("Français", "fr")
                )
        )
        return Language(config)
    }

    private fun createHttpClient(): OkHttpClient {
        val httpLoggingInterceptor = com.ihsanbal.logging.LoggingInterceptor.Builder()
                .loggable(false)
                .setLevel(com.ihsanbal.logging.Level.BODY)
                .build()
        return OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(BaseInterceptor())
                .build()
    }
}
