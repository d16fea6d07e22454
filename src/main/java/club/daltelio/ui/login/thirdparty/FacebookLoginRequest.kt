/*
 * Turns a Facebook LoginResult into the app's login call: an RxJava Function that the Facebook
 * handler passes to flatMap, so each successful SDK login yields one server request.
 */
package club.daltelio.ui.login.thirdparty

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper

import com.facebook.login.LoginResult

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object FacebookLoginRequest :
    Function<LoginResult, Observable<BaseResponse<UserWrapper<LoginWrapper>>>> {

override fun apply(loginResult: LoginResult): Observable<BaseResponse<UserWrapper<LoginWrapper>>> {
  val map = HashMap<String, Any>()
  // Two entries go to LoginQueries.buildLoginQuery: loginType 4 and the string of the SDK access
  // token.
  map["loginType"] = 4
  map["thirdAccessToken"] = loginResult.accessToken.token
  return RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
    .login(LoginQueries.buildLoginQuery(map))
}
}
