/*
 * Runs the login screens inside LoginActivity's R.id.fragment container and keeps its own stack of
 * fragments alongside the FragmentManager. navigateTo sends LOGIN and SIGN_UP to builders that
 * read presenter Boolean streams before they create a page. Every other destination goes to
 * createFragment. Each path ends in showFragment, which pushes the fragment and commits it. The
 * recent-login, login and sign-up fields cache one instance per screen, and each is cleared when
 * its fragment is removed from the top. onBackPressed pops the stack and shows the new top again.
 */
package club.daltelio.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import club.daltelio.R
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.system.BundleComparator
import club.daltelio.ui.login.index.LoginIndexFragment
import club.daltelio.ui.login.loginmethod.RecentUserLoginFragment
import club.daltelio.ui.login.presenter.RegisterFragment
import club.daltelio.ui.login.signup.SignUpFragment
import java.util.Stack

class LoginNavigator(val activity: LoginActivity) {
    private var indexFragment: LoginIndexFragment? = null
    private var recentLoginFragment: RecentUserLoginFragment? = null
    private var loginFragment: BaseFragment2? = null
    private var signUpFragment: BaseFragment2? = null

    /**
     * Holds every fragment ever committed, each once; commitFragment hides all of them except the
     * target, so only one is visible. Entries are never removed from this list.
     */
    private val fragmentHistory = arrayListOf<Fragment>()
    /**
     * Holds the navigation order. The top entry is the visible screen.
     */
    private val backStack = Stack<Fragment>()

    /**
     * Holds the arguments of the last loadSignUpPage call. navigateToSignUp compares them with new
     * arguments to decide whether the cached page can be reused.
     */
    private var pendingArguments: Bundle? = null

    fun getCurrentFragment() = if (backStack.isNotEmpty()) backStack.peek() else null
    fun getPreviousFragment(): Fragment? {
        // Returns the entry just below the top. For a stack [A, B, C] it returns B, and for a
        // stack of one or none it returns null.
        return if (backStack.size > 1) backStack.elementAt(backStack.size - 2) else null
    }

    /**
     * LOGIN and SIGN_UP are built asynchronously from presenter streams; INDEX and RECENT_LOGIN
     * are built at once by createFragment.
     */
    fun navigateTo(destination: LoginDestination, arguments: Bundle?) {
        when (destination) {
            LoginDestination.LOGIN -> {
                navigateToLogin(arguments, destination)
            }
            LoginDestination.SIGN_UP -> {
                navigateToSignUp(arguments, destination)
            }
            else -> {
                showFragment(destination, createFragment(destination, arguments))
            }
        }
    }

    private fun navigateToSignUp(arguments: Bundle?, destination: LoginDestination) {
        // Reuse is possible only if a page is cached and the new and stored arguments are both
        // null or both non-null. For example, a cached page, null arguments and a non-null
        // pendingArguments skip to the else branch and rebuild.
        if (loginFragment != null
            && (arguments != null || pendingArguments == null)
            && (pendingArguments != null || arguments == null)) {
            // When both bundles exist but their contents differ, the page is rebuilt with the new
            // arguments.
            if (arguments != null && pendingArguments != null && !BundleComparator.bundlesEqual(arguments, pendingArguments!!)) {
                loadSignUpPage(arguments, destination)
                return
            }
            showFragment(destination, loginFragment!!)
        } else {
            loadSignUpPage(arguments, destination)
            return
        }
    }

    @SuppressLint("CheckResult")
    private fun loadSignUpPage(arguments: Bundle?, destination: LoginDestination) {
        // This is stored before the streams emit, so a repeated call with equal arguments reuses
        // the page built here.
        this.pendingArguments = arguments
        // flatMap writes this value before the inner stream's item reaches map, so map reads the
        // index flag paired with that emission.
        var isIndexPage = true
        (activity.getPresenter() as LoginContract.LoginPresenter).observeIndexPage().flatMap {
            isIndexPage = it
            (activity.getPresenter() as LoginContract.LoginPresenter).observeSignUpPage()
        }.map {
            val showPhonePage: Boolean
            val showEmailPage: Boolean
            // With index=false and signUp=false the result is phone=true, email=false. With
            // index=false and signUp=true it is phone=false, email=true. With both true, both
            // pages are shown.
            if (it || isIndexPage) {
                showPhonePage = isIndexPage
                showEmailPage = it
            } else {
                showPhonePage = true
                showEmailPage = it
            }
            val fragment = createLoginFragment(showPhonePage, showEmailPage, arguments)
            // The page is cached before it is shown, so a later navigateToSignUp can reuse it.
            loginFragment = fragment
            fragment
        }.subscribe({
            showFragment(destination, it)
        }, {
            // On a stream error the throwable is logged and no fragment is shown.
            CrashLogger.logThrowable(it)
        })
    }

    @SuppressLint("CheckResult")
    private fun navigateToLogin(arguments: Bundle?, destination: LoginDestination) {
        // Unlike navigateToSignUp, a cached page here is reused whatever the arguments are.
        if (signUpFragment == null) {
            var isCaptchaRequired = true
            (activity.getPresenter() as LoginContract.LoginPresenter).observeCaptchaRequired().flatMap {
                isCaptchaRequired = it
                (activity.getPresenter() as LoginContract.LoginPresenter).observeLoginPage()
            }.map {
                val showPhonePage: Boolean
                val showEmailPage: Boolean
                // This applies the same mapping as loadSignUpPage with the captcha flag in place
                // of the index flag. Only captcha=false with login=true hides the phone page.
                if (it || isCaptchaRequired) {
                    showPhonePage = isCaptchaRequired
                    showEmailPage = it
                } else {
                    showPhonePage = true
                    showEmailPage = it
                }
                val fragment = createSignUpFragment(showPhonePage, showEmailPage, arguments)
                signUpFragment = fragment
                fragment
            }.subscribe({
                showFragment(destination, it)
            }, {
                CrashLogger.logThrowable(it)
            })
        } else {
            showFragment(destination, signUpFragment!!)
        }
    }

    private fun showFragment(destination: LoginDestination, fragment: Fragment) {
        // Showing the fragment that is already on top does nothing, so the same fragment is never
        // pushed twice in a row.
        if (backStack.isNotEmpty() && fragment == backStack.peek()) return
        // The cached top is removed before the push, so the pop inside removeCachedFragment cannot
        // take the new entry off.
        removeCachedFragment(destination)
        backStack.push(fragment)
        commitFragment(fragment)
    }

    /**
     * When the current top is the cached fragment for this destination, it is removed, popped and
     * its cache cleared, so the same screen never stacks twice.
     */
    private fun removeCachedFragment(destination: LoginDestination) {
        when (destination) {
            LoginDestination.LOGIN -> {
                getCurrentFragment()?.apply {
                    if (this == loginFragment) {
                        removeTopFragment()
                        popBackStack()
                        loginFragment = null
                    }
                }
            }

            LoginDestination.SIGN_UP -> {
                getCurrentFragment()?.apply {
                    if (this == signUpFragment) {
                        removeTopFragment()
                        popBackStack()
                        signUpFragment = null
                    }
                }
            }

            else -> {
            }
        }
    }

    private fun commitFragment(fragment: Fragment) {
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentHistory.filterNot { it == fragment }
                .forEach { fragmentTransaction.hide(it) }
        if (!fragmentHistory.contains(fragment)) {
            fragmentHistory.add(fragment)
        }
        // A fragment that is new to the manager is added to the container. One still attached is
        // only shown again.
        if (!fragment.isAdded) {
            fragmentTransaction.add(R.id.fragment, fragment)
        } else {
            fragmentTransaction.show(fragment)
        }
        // This lets the commit go through even after the activity's state has been saved, although
        // that transaction is not kept if the state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun onBackPressed(): Boolean {
        // Returns false at the root (one entry or none) so the caller can handle the back press
        // itself.
        return (backStack.size > 1).also { isGreater ->
            if (isGreater) {
                removeTopFragment()
                popBackStack()
                // peek is safe here because the stack held more than one entry before the pop.
                val tempFragment = backStack.peek()
                commitFragment(tempFragment)
            }
        }
    }

    private fun removeTopFragment() {
        // Stack.peek throws EmptyStackException on an empty stack. Both callers check that there
        // is a top first.
        val topFragment = backStack.peek()
        activity.supportFragmentManager.beginTransaction().remove(topFragment).commitAllowingStateLoss()
        // indexFragment is never cleared here, so one index instance is kept and shown again.
        if (topFragment == recentLoginFragment) {
            this.recentLoginFragment = null
        } else if (topFragment == signUpFragment) {
            this.signUpFragment = null
        } else if (topFragment == loginFragment) {
            this.loginFragment = null
        }
    }


    private fun popBackStack() {
        if (backStack.isNotEmpty()) {
            backStack.pop()
        }
    }


    /**
     * Only INDEX and RECENT_LOGIN give a fragment. Any other destination leaves it null, and the
     * !! below throws.
     */
    private fun createFragment(destination: LoginDestination, arguments: Bundle?): Fragment {
        val fragment: Fragment?
        when (destination) {
            LoginDestination.INDEX -> {
                fragment = if (indexFragment == null) {
                    indexFragment = LoginIndexFragment()
                    indexFragment
                } else {
                    indexFragment
                }
            }

            LoginDestination.RECENT_LOGIN -> {
                // A new recent-login fragment is created on every visit, replacing any cached one.
                recentLoginFragment = RecentUserLoginFragment()
                fragment = recentLoginFragment
            }

            else -> fragment = null
        }
        // Non-null arguments replace those already on a reused index fragment. Null leaves them
        // unchanged.
        arguments?.apply {
            fragment?.arguments = arguments
        }
        return fragment!!
    }

    private fun createSignUpFragment(showPhonePage: Boolean, showEmailPage: Boolean, arguments: Bundle?): BaseFragment2 {
        val fragment = RegisterFragment()
        return attachPageArguments(showPhonePage, showEmailPage, fragment, arguments)
    }

    private fun createLoginFragment(showPhonePage: Boolean, showEmailPage: Boolean, arguments: Bundle?): BaseFragment2 {
        val fragment = SignUpFragment()
        return attachPageArguments(showPhonePage, showEmailPage, fragment, arguments)
    }

    private fun attachPageArguments(showPhonePage: Boolean, showEmailPage: Boolean, fragment: BaseFragment2, arguments: Bundle?): BaseFragment2 {
        // A copy of the caller's bundle takes the page keys, so pendingArguments keeps only the
        // caller's extras to compare with the next call.
        val pageVisibility = Bundle(arguments ?: Bundle())
        // These keys are the ones LoginPageVisibility.applyArguments reads when the page starts.
        pageVisibility.putBoolean("SHOW_PHONE_PAGE", showPhonePage)
        pageVisibility.putBoolean("SHOW_EMAIL_PAGE", showEmailPage)
        fragment.arguments = pageVisibility
        return fragment
    }
}
