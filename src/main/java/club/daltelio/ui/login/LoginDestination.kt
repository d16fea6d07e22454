/*
 * The navigation targets of the login flow, each with a lowercase string name.
 */
package club.daltelio.ui.login

enum class LoginDestination(val type: String) {
    LOGIN("login"), SIGN_UP("sign_up"), INDEX("index"), RECENT_LOGIN("recent_login")
}
