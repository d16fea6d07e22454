package club.daltelio.baselibrary.install

import android.annotation.SuppressLint
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.install.model.Switch
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Reports the apps installed on the device, when the server's "app_install" switch is on.
 */
class AppInstallUploader {

    interface InstallApi {
        @GET("install/switch")
        fun getSwitch(): Observable<BaseResponse<Switch>>

        @POST("install/apps")
        fun uploadApps(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<EmptyResponse>>
    }

    @SuppressLint("CheckResult")
    fun start() {
        val api = RetrofitManager.getService(InstallApi::class.java)
        api.getSwitch()
                .subscribeOn(Schedulers.io())
                .filter { it.isSuccess && it.body?.appInstall == true }
                .flatMap { api.uploadApps(mapOf("packages" to installedPackages())) }
                .subscribe({}, { XlogManager.logInfo("app_install", it.message) })
    }

    private fun installedPackages(): List<String> =
            BaseApplication.instance.packageManager.getInstalledPackages(0).map { it.packageName }
}
