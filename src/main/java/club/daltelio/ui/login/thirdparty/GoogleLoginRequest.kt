/*
 * Turns a Google ID token into the app's login call: an RxJava Function the Google handler passes
 * to flatMap, so each token yields one server request.
 */
package club.daltelio.ui.login.thirdparty

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object GoogleLoginRequest :
    Function<String, Observable<BaseResponse<UserWrapper<LoginWrapper>>>> {

  override fun apply(thirdAccessToken: String): Observable<BaseResponse<UserWrapper<LoginWrapper>>> {
    val map = HashMap<String, Any>()
    // The map holds loginType 5 and the token, under the same thirdAccessToken key the Facebook
    // request uses.
    map["loginType"] = 5
    map["thirdAccessToken"] = thirdAccessToken
    return RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
      .login(LoginQueries.buildLoginQuery(map))
  }
}
