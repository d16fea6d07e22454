/*
 * Runs a Google sign-in requested from a web page and answers the page with an ID token. handle
 * wraps the page's callback so that a token becomes a code 0 result carrying accessToken and an
 * empty string becomes a code 1 result, then calls initialize. initialize stores the context and
 * that wrapper, builds the sign-in client and calls signIn, which checks Play services, launches
 * the sign-in activity and passes its result to handleSignInResult. Failure paths end in
 * sendEmpty, so the page hears of failure through the same wrapper.
 */
package club.daltelio.ui.web.bridge

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import club.daltelio.R
import club.daltelio.baselibrary.analytics.EventTracker
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

class GoogleSignInHandler : JsHandler<String> {
    /**
     * These fields are set only by initialize, and signIn and the helpers read them, so initialize
     * must run first.
     */
    private var signInClient: GoogleSignInClient? = null
    private var context: Context? = null
    private var callback: CallBackFunction? = null


    @SuppressLint("CheckResult")
    fun signIn() {

        // Without Play services the user sees a guide dialog and the page gets the failure reply
        // at once.
        if (!isPlayServicesAvailable()){
            showServiceErrorDialog()
            sendEmpty()
            return
        }

        EventTracker.getInstance().logAdjustEvent("login_google_start")
        val signInIntent = signInClient?.signInIntent
        if (context != null) {
            // The context must be a FragmentActivity for the result launcher; an error from the
            // result stream is reported as failure.
            ActivityResultLauncher(context as FragmentActivity).startForResult(signInIntent!!, 99)
                    .subscribe(
                            { info -> handleSignInResult(info.data) },
                            { sendEmpty() })
        }
    }

    private fun sendEmpty() {
        if (callback != null) {
            callback!!.onCallBack("")
        }
    }

    private fun showServiceErrorDialog() {
        val context = this.context
        if (context != null) {
            AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.google_service_guide))
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, DismissClickListener)
                    .show()
        }
    }

    /**
     * Any exception from the availability check becomes -1, which never equals SUCCESS, so it
     * counts as unavailable.
     */
    private fun isPlayServicesAvailable(): Boolean{
        val instance = GoogleApiAvailability.getInstance()
        val result = try {
            instance.isGooglePlayServicesAvailable(context)
        } catch (ex: Exception) {
            ex.logException()
            -1
        }
        return result == ConnectionResult.SUCCESS
    }

    @SuppressLint("CheckResult")
    fun handleSignInResult(data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        val token: String = try {
            // An ApiException from the task yields an empty token, which then takes the failure
            // branch below.
            task.getResult(ApiException::class.java)?.idToken!!
        } catch (e: ApiException) {
            sendEmpty()
            e.printStackTrace()
            ""
        }

        if (token.isNotEmpty()) {
            if (callback != null) {
                callback!!.onCallBack(token)
            }
        } else {
            sendEmpty()
        }

    }

    companion object

    fun initialize(context: Context, callback: CallBackFunction?) {
        this.context = context
        this.callback = callback
        // Requests the Drive app-data scope and an ID token; that ID token is what reaches the
        // page.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
                .build()
        signInClient = GoogleSignIn.getClient(context, gso)
        // Exceptions thrown while starting sign-in are logged and reported to the page as failure
        // instead of escaping handle.
        try {
            signIn()
        } catch (ex: Exception) {
            XlogManager.logInfo("module_execute", ex.message)
            sendEmpty()
            ex.logException()
        }
    }

    override fun handle(baseView: TracedPage, parameter: String?, _callback: CallBackFunction?) {
        initialize(baseView.context, object : CallBackFunction {
            override fun onCallBack(data: String?) {
                // sendEmpty passes an empty string, so anything else is treated as a token; for
                // token t the reply is {"code":0,"message":"","accessToken":t}.
                if (data != ""){
                    val json = buildResult(0, "")
                    json.addProperty("accessToken", data)
                    if (_callback != null) {
                        _callback.onCallBack(json.toString())
                    }
                }else{
                    val json = buildResult(1, "")
                    if (_callback != null) {
                        _callback.onCallBack(json.toString())
                    }
                }
            }

        })
    }
}
