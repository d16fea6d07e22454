/*
 * Groups a LoginData profile with fromExistUser, a temporary authorization string, transMessage
 * and transCode.
 */
package club.daltelio.ui.login.model

class LoginResult(
    val userProfileDTO: LoginData?,
    val fromExistUser: Boolean?,
    val tmpAuthorization: String?,
    val transMessage: String?,
    val transCode: Int?
)
