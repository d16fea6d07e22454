/*
 * Routes a click on the recent-account login button to the matching sign-in flow on
 * RecentUserLoginFragment and records a click event. A known login type picks the flow directly,
 * records that flow's channel name and returns early. Without a type, the first account detail
 * that is present chooses the flow instead. Every path ends in exactly one EventTracker.trackClick
 * call; the paths differ only in the channel value they send.
 */
package club.daltelio.ui.login.loginmethod

import android.view.View
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.model.LoginData

internal class LoginClickListener(
    private val loginData: LoginData,
    private val fragment: RecentUserLoginFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val userType = loginData.loginType
        // Only the known login type branches assign this, so the fallback tracking at the end
        // sends it unchanged.
        var channel = ""
        if (userType != null) {
            when (userType) {
                LoginType.PHONE -> {
                    fragment.openPhoneVerify(loginData)
                    channel = "phone"
                    EventTracker.trackClick(
                        7,
                        fragment,
                        SingleEntryMap.of("b", channel),
                        3
                    )
                    // Returning here keeps the fallback path and its second trackClick call from
                    // running.
                    return
                }
                LoginType.EMAIL -> {
                    fragment.openEmailVerify(loginData)
                    channel = "email"
                    EventTracker.trackClick(
                        7,
                        fragment,
                        SingleEntryMap.of("b", channel),
                        3
                    )
                    return
                }
                LoginType.FACEBOOK -> {
                    fragment.onFacebookLogin()
                    channel = "facebook"
                    EventTracker.trackClick(
                        7,
                        fragment,
                        SingleEntryMap.of("b", channel),
                        3
                    )
                    return
                }
                LoginType.GOOGLE -> {
                    fragment.onGoogleLogin()
                    channel = "google"
                    EventTracker.trackClick(
                        7,
                        fragment,
                        SingleEntryMap.of("b", channel),
                        3
                    )
                    return
                }
                else -> {
                }
            }
        }
        // No known login type: pick the first account detail that is present
        if (loginData.loginPhone != null && loginData.loginPhone!!.isNotEmpty()) {
            fragment.openPhoneVerify(loginData)
        } else if (loginData.loginEmail != null && loginData.loginEmail!!.isNotEmpty()) {
            fragment.openEmailVerify(loginData)
        } else if (loginData.facebookUid != null) {
            fragment.onFacebookLogin()
        } else if (loginData.googleUid != null) {
            fragment.onGoogleLogin()
        }
        // This runs even when no detail matched and no flow was opened, so the click is still
        // recorded.
        EventTracker.trackClick(
            7,
            fragment,
            SingleEntryMap.of("b", channel),
            3
        )
    }
}
