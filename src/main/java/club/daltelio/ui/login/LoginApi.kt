/*
 * Declares the login backend calls as Retrofit methods that return RxJava Observables of
 * BaseResponse. Every method except getConfig POSTs a prebuilt String body to the same relative
 * path, marked with QueryPrefix "users". That makes the body text the only per-call input, and the
 * calls differ only in the UserWrapper payload type they expect back.
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.QueryPrefix
import club.daltelio.ui.login.model.CaptchaResult
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.ResetPasswordWrapper
import club.daltelio.ui.login.model.ResetResult
import club.daltelio.ui.login.model.SendCodeResult
import club.daltelio.ui.login.model.SignUpWrapper
import club.daltelio.ui.login.model.UserWrapper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {

    /**
     * Has no payload, so success or failure is carried by the BaseResponse wrapper alone.
     */
    @POST(".")
    fun checkAccount(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<Unit>>

    @POST("./")
    fun getCaptcha(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<UserWrapper<CaptchaResult>>>

    /**
     * The only GET, with a fixed path and a text/plain header. Retrofit omits the configNames
     * query when it is null.
     */
    @GET("gw/cf-client-config/v1/clientConfig")
    @Headers("Content-Type: text/plain")
    fun getConfig(@Query("configNames") configNames: String?): Observable<BaseResponse<Config>>

    @POST("./")
    fun login(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<UserWrapper<LoginWrapper>>>

    @POST("./")
    fun logout(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<Unit>>

    @POST("./")
    fun resetPassword(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<UserWrapper<ResetPasswordWrapper>>>

    @POST("./")
    fun sendSms(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<UserWrapper<SendCodeResult>>>

    @POST("./")
    fun signUp(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<UserWrapper<SignUpWrapper>>>

    @POST("./")
    fun verifyResetCode(@QueryPrefix("users") @Body body: String): Observable<BaseResponse<UserWrapper<ResetResult>>>

    companion object
}
