/*
 * Runs a Google sign-in for a login screen and exchanges its ID token for an app session.
 * loginWithGoogle first checks Google Play services, showing a guide dialog if they are
 * unavailable, then launches the sign-in activity. The Intent that activity returns must be passed
 * to handleSignInResult, which extracts the ID token, sends it through GoogleLoginRequest, saves
 * the returned credentials, tags the profile as Google and hands it to the view. The requestCode
 * given to loginWithGoogle is kept in source and reused for every tracker report of that attempt.
 */
package club.daltelio.ui.login.thirdparty

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent

import club.daltelio.R
import club.daltelio.baselibrary.analytics.EventTracker
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.statistic.user.EventTracker as PageTracker
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.login.LoginContract
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.web.bridge.UserProfileLoginHandler

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.Hashtable

/**
 * The view must also be an Activity, an RxAppCompatActivity and a TracedPage; the sign-in client
 * is built from it during construction, so the Activity cast runs as soon as the handler is
 * created.
 */
class GoogleLoginHandler(val view: LoginContract.LoginView) {

    /**
     * Request code for the sign-in activity launched by loginWithGoogle.
     */
    private val RC_SIGN_IN = 99
    private val GOOGLE_KEY =
        "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"

    /**
     * Default sign-in plus one extra scope; requestIdToken with GOOGLE_KEY asks for the ID token
     * that handleSignInResult sends to the server.
     */
    private val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
        .requestIdToken(GOOGLE_KEY)
        .build()

    private var signInClient: GoogleSignInClient? = GoogleSignIn.getClient(view as Activity, gso)

    /**
     * Last requestCode given to loginWithGoogle; stays 0 if handleSignInResult runs before any
     * loginWithGoogle call.
     */
    private var source: Int = 0

    fun loginWithGoogle(requestCode: Int) {
        source = requestCode
        // Without Play services no loading state or tracking is started; the user only sees the
        // guide dialog.
        if (!isGooglePlayAvailable()) {
            showGoogleServiceGuide()
            return
        }
        EventTracker.instance.logAdjustEvent("login_google_start")
        view.onReload()
        val signInIntent = signInClient?.signInIntent
        (view as Activity).startActivityForResult(signInIntent, RC_SIGN_IN)

    }

    /**
     * The dialog cannot be cancelled by the user; its confirm button only dismisses it through
     * DismissListener.
     */
    private fun showGoogleServiceGuide() {
        val context = view.context
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.google_service_guide))
            .setCancelable(false)
            .setPositiveButton(
                R.string.confirm,
                DismissListener
            )
            .show()
    }

    private fun isGooglePlayAvailable(): Boolean {

        val googleApi = GoogleApiAvailability.getInstance()
        // Any exception from the availability check maps to -1, which is not
        // ConnectionResult.SUCCESS, so the services are treated as unavailable.
        val result = try {
            googleApi.isGooglePlayServicesAvailable(view.context)
        } catch (e: Exception) {
            logException(e)
            -1
        }

        return result == ConnectionResult.SUCCESS
    }

    /**
     * Also logs the login_google_success event; the report matches trackGoogleError except for
     * state 0 and empty info.
     */
    private fun trackGoogleSuccess() {
        EventTracker.instance.logAdjustEvent("login_google_success")
        val objectDataMap = Hashtable<String, Any>()
        objectDataMap["state"] = 0
        objectDataMap["info"] = ""
        PageTracker.trackClickEvent(
            2,
            view as TracedPage,
            objectDataMap,
            source,
            "api"
        )
    }

    /**
     * Hashtable rejects null values, so info must be non-null; callers pass an empty string when
     * there is no message.
     */
    private fun trackGoogleError(state: Int, info: String) {
        val objectDataMap = Hashtable<String, Any>()
        objectDataMap["state"] = state
        objectDataMap["info"] = info
        PageTracker.trackClickEvent(
            2,
            view as TracedPage,
            objectDataMap,
            source,
            "api"
        )
    }

    companion object {
        /**
         * State reported when no server code exists: an empty token or a request error.
         */
        private const val ERROR_DEFAULT = 1
    }

    /**
     * Takes the result Intent of the sign-in activity started by loginWithGoogle and finishes the
     * login from it.
     */
    @SuppressLint("CheckResult")
    fun handleSignInResult(data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        // An ApiException becomes an empty token, which takes the early-return path below: error
        // shown, ERROR_DEFAULT tracked, loading cleared, and no request sent.
        var token = try {
            val result = task.getResult(ApiException::class.java)
            result?.idToken ?: throw NullPointerException()
        } catch (e: ApiException) {
            e.printStackTrace()
            ""
        }
        if (token.isEmpty()){
            view.onLoginError("")
            trackGoogleError(ERROR_DEFAULT, "")
            view.onPageLoaded()
            return
        }
        // flatMap exchanges the token through GoogleLoginRequest, and bindToLifecycle disposes the
        // subscription at the matching lifecycle event, so no view calls run after that.
        Observable.just(token)
            .flatMap(GoogleLoginRequest)
            .compose((view as RxAppCompatActivity).bindToLifecycle())
            .withLoadingView(view as TracedPage)
            .subscribe(Consumer<BaseResponse<UserWrapper<LoginWrapper>>> { response ->
                if (response.code == 0 && response.body != null) {
                    // Reached only for code 0 with a body; credentials are saved before the view
                    // is told, and a null authorization is stored as an empty string.
                    val userProfileDTO = response.body?.users?.login?.userProfileDTO
                    UserProfileLoginHandler.saveCredentials(
                        userProfileDTO?.showAccount,
                        userProfileDTO?.uid.toString(),
                        userProfileDTO?.authorization ?: ""
                    )
                    // Tagged GOOGLE before onLoginSuccess, so the view gets the login type with
                    // the profile.
                    userProfileDTO.let {
                        it?.loginType = LoginType.GOOGLE
                    }
                    view.onLoginSuccess(userProfileDTO!!)
                    trackGoogleSuccess()
                } else {
                    // A rejected reply shows and tracks the server message with its code as the
                    // state; e.g. code 0 with no body reports state 0.
                    view.onLoginError(response.message)
                    trackGoogleError(response.code, response.message)
                }
            }, Consumer<Throwable> {
                // Errors carry no server code, so ERROR_DEFAULT with empty info is tracked; in
                // RxJava the completion Action below does not run after an error.
                view.onLoginError("")
                trackGoogleError(ERROR_DEFAULT, "")
            }, Action{
                // Runs when the request Observable completes, after accepted and rejected replies
                // alike.
                view.onPageLoaded()
            })
    }

}
