/*
 * Bundles a password with an optional email or phone and the remember-me choice, all set once at
 * construction.
 */
package club.daltelio.ui.login.inputpassword

class PasswordInput {
    val password: String
    val email: String?
    val phone: String?
    val remember: Boolean

    constructor(password: String, email: String?, phone: String?, remember: Boolean) {
        this.password = password
        this.email = email
        this.phone = phone
        this.remember = remember
    }
}
