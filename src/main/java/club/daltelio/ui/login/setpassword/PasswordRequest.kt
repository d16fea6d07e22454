/*
 * Holds the password the user entered and the verification action it belongs to.
 */
package club.daltelio.ui.login.setpassword

import club.daltelio.ui.login.verify.VerifyAction

class PasswordRequest(val password: String, val action: VerifyAction)
