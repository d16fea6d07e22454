/*
 * Runs a Facebook sign-in for a login screen and turns its result into an app session.
 * loginWithFacebook starts the SDK login and registers a callback. On success the SDK token goes
 * through FacebookLoginRequest to the server, and an accepted reply has its credentials saved, its
 * profile tagged as Facebook and handed to the view. Cancellation, SDK errors and rejected or
 * failed requests go back to the view as cancel or error calls. onReload is called before the SDK
 * starts and onPageLoaded when the flow ends, whether by completion, cancel or error.
 */
package club.daltelio.ui.login.thirdparty

import android.annotation.SuppressLint
import android.widget.Toast

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.EventTracker
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.statistic.user.EventTracker as PageTracker
import club.daltelio.baselibrary.view.BaseActivity
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.login.LoginContract
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.web.bridge.UserProfileLoginHandler
import club.daltelio.ui.web.bridge.analytics.LoginEventSender

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.Hashtable

/**
 * The view must also be a BaseActivity, an RxAppCompatActivity and a TracedPage, because the code
 * casts it to each; a view that is not one of these throws ClassCastException when that cast runs.
 */
class FacebookLoginHandler(val view: LoginContract.LoginView) {


    /**
     * requestCode is not sent to Facebook; it is only carried into the tracker reports as the
     * fourth trackClickEvent argument.
     */
    fun loginWithFacebook(requestCode: Int) {
        EventTracker.instance.logAdjustEvent("login_fb_start")
        val activity = this.view as BaseActivity
        // Puts the view into its loading state before the SDK takes over; the exits below undo it
        // with onPageLoaded.
        this.view.onReload()
        try {
            // Only the email read permission is requested; the outcome arrives later through the
            // activity's callback manager, to the callback registered next.
            LoginManager.getInstance()
                .logInWithReadPermissions(activity, listOf("email"))
            LoginManager.getInstance().registerCallback(
                activity.getCallbackManager(),
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        handleLoginResult(loginResult)
                    }

                    @SuppressLint("CheckResult")
                    private fun handleLoginResult(loginResult: LoginResult) {
                        // One LoginResult becomes one server call: flatMap swaps it for
                        // FacebookLoginRequest's Observable, and bindToLifecycle disposes the
                        // subscription at the matching lifecycle event, so no view calls run after
                        // that.
                        Observable.just(loginResult)
                            .flatMap(FacebookLoginRequest)
                            .compose((view as RxAppCompatActivity).bindToLifecycle())
                            .subscribe(Consumer<BaseResponse<UserWrapper<LoginWrapper>>> { response ->
                                if (response.code == 0 && response.body != null) {
                                    // Reached only when the server code is 0 and a body exists;
                                    // otherwise, e.g. code 0 with a null body, the else branch
                                    // shows the server message and reports state 0.
                                    val userProfileDTO = response.body.users.login.userProfileDTO
                                    // Credentials are stored before the view hears of the login; a
                                    // null authorization is saved as an empty string.
                                    UserProfileLoginHandler.saveCredentials(
                                        userProfileDTO?.showAccount,
                                        userProfileDTO?.uid.toString(),
                                        userProfileDTO?.authorization ?: ""
                                    )
                                    EventTracker.instance.logAdjustEvent("login_fb_success")
                                    // The profile is tagged FACEBOOK before it is handed to
                                    // onLoginSuccess, so the view receives the login type with it.
                                    userProfileDTO.let {
                                        it?.loginType = LoginType.FACEBOOK
                                    }
                                    view.onLoginSuccess(userProfileDTO!!)
                                    sendLoginEvents()
                                    reportSuccessStatistic(requestCode)
                                } else {
                                    // A rejected reply shows the server's message as-is and
                                    // reports the server's code as the tracked state.
                                    view.onLoginError(response.message)
                                    reportErrorStatistic(response.code, response.message, requestCode)
                                }
                            }, Consumer<Throwable> {
                                // Request errors carry no server code, so ERROR_DEFAULT is
                                // reported with empty info. onPageLoaded is called here because in
                                // RxJava the completion Action does not run after an error.
                                view.onLoginError("")
                                view.onPageLoaded()
                                reportErrorStatistic(ERROR_DEFAULT, "", requestCode)
                            }, Action{
                                view.onPageLoaded()
                            }
                            )
                    }

                    // Cancellation only informs the view and clears loading; nothing is tracked.
                    override fun onCancel() {
                        view.onCancel()
                        view.onPageLoaded()
                    }

                    override fun onError(e: FacebookException) {
                        // The SDK message is logged first. A message containing that code gets a
                        // long toast suggesting another login method instead of a view error; any
                        // other error shows the network_error string.
                        XlogManager.logInfo("facebook_login", e.message)
                        if (e.message?.contains("1675030") == true) {
                            Toast.makeText(
                                FFApplication.helper.appContext, "Something wrong with Facebook. Please login with google, phone or email.",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            view.onLoginError(activity.resources.getString(R.string.network_error))
                        }
                        view.onPageLoaded()
                        reportErrorStatistic(ERROR_DEFAULT, "", requestCode)
                    }
                })
        } catch (e: Exception) {
            // Catches only what is thrown synchronously while starting the login or registering
            // the callback; results arriving later are outside this try. The exception is logged
            // and loading cleared, with no tracker report.
            view.onPageLoaded()
            logException(e)
        }
    }

    /**
     * A new sender is built for each login from the activity's Firebase and app events loggers.
     */
    private fun sendLoginEvents() {
        val firebaseAnalytics = (view as BaseActivity).getFirebaseAnalytics()
        val appEventsLogger = (view as BaseActivity).getAppEventsLogger()

        val sender = LoginEventSender(firebaseAnalytics, appEventsLogger)
        sender.onFacebookLogin(view as TracedPage, null, null)
    }

    companion object {
        /**
         * Tracked state for failures that have no server code: request errors and SDK errors.
         */
        private const val ERROR_DEFAULT = 1
    }

    /**
     * Success reports state 0 with empty info; the other arguments match reportErrorStatistic, so
     * the two reports differ only in state and info.
     */
    private fun reportSuccessStatistic(requestCode: Int) {
        val objectDataMap = Hashtable<String, Any>()
        objectDataMap["state"] = 0
        objectDataMap["info"] = ""
        PageTracker.trackClickEvent(
            1,
            view as TracedPage,
            objectDataMap,
            requestCode,
            "api"
        )
    }

    /**
     * Hashtable rejects null values, so info must be non-null; callers pass an empty string when
     * there is no message.
     */
    private fun reportErrorStatistic(state: Int, info: String, requestCode: Int) {
        val objectDataMap = Hashtable<String, Any>()
        objectDataMap["state"] = state
        objectDataMap["info"] = info
        PageTracker.trackClickEvent(
            1,
            view as TracedPage,
            objectDataMap,
            requestCode,
            "api"
        )
    }
}
