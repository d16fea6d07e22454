/*
 * Picks whether the code goes to a phone number or an email.
 */
package club.daltelio.ui.login.verify

enum class VerifyMethod {
    PHONE, EMAIL
}
