/*
 * Pairs two roles. The presenter reads the launch intent, exposes the verify method and support
 * link, and opens the verify page. The view only shows a title and prompt.
 */
package club.daltelio.ui.login.confirmaccount

import android.content.Intent
import android.support.annotation.StringRes
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.login.verify.VerifyMethod

interface ForgotPasswordContract {
    interface Presenter : club.daltelio.baselibrary.BaseContract.Presenter<View2> {
        fun readIntent(intent: Intent)
        val method: VerifyMethod
        fun openVerifyPage()
        val supportUrl: String
    }

    interface View2 : FragmentMvpView<Presenter> {
        fun showPrompt(@StringRes title: Int, prompt: String)
    }
}
