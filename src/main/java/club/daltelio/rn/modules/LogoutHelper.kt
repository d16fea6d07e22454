/*
 * Sends the logout request through the node API Retrofit's LoginApi and hands the outcome to a
 * PromiseCallback, touching LoginSession only on success.
 */
package club.daltelio.rn.modules

import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries

/**
 * Logs the user out for the React Native and web callers.
 */
object LogoutHelper {

    /**
     * Logs out on the server first; only a successful answer clears the local session. A failed
     * answer or request keeps the session and reports the error code and message.
     */
    fun logout2(callback: PromiseCallback) {
        // A failed request, as opposed to a server refusal, reports code "-1" with the throwable's
        // message or empty text.
        RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
            .logout(LoginQueries.buildLogoutQuery())
            .subscribe({ response ->
                if (response.isSuccess) {
                    LoginSession.clearSession()
                    callback.onSuccess(null)
                } else {
                    // The server's numeric code goes out as a string, and a missing message
                    // becomes empty text.
                    callback.onError(response.code.toString(), response.message ?: "")
                }
            }, { throwable ->
                callback.onError("-1", throwable.message ?: "")
            })
    }
}
