/*
 * Event wrapper carrying the profile returned by a successful password reset.
 */
package club.daltelio.ui.login.confirmaccount

import club.daltelio.ui.login.model.LoginData

class LoginDataHolder(val loginData: LoginData)
