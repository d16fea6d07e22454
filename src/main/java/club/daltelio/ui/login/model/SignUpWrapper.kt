/*
 * Wraps a LoginResult under the JSON key signUp for Gson parsing.
 */
package club.daltelio.ui.login.model

class SignUpWrapper(
    val signUp: LoginResult
)
