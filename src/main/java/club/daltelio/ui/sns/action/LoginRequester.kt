/*
 * Lets a caller ask for login and be told through LoginCallback when it succeeds; there is no
 * failure callback.
 */
package club.daltelio.ui.sns.action

interface LoginRequester {
  interface LoginCallback {
    fun onLoginSuccess()
  }

  fun requestLogin(callback: LoginCallback)
}
