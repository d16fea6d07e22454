/*
 * Maps lowercase provider names to login types. Any other spelling, including capitalised names,
 * gives null.
 */
package club.daltelio.ui.login

enum class LoginType {
    FACEBOOK, GOOGLE, PHONE, EMAIL;

    companion object {
        fun fromName(name: String) : LoginType? {
            return when(name) {
                "facebook" -> FACEBOOK
                "google" -> GOOGLE
                "phone" -> PHONE
                "email" -> EMAIL
                else -> null
            }
        }
    }
}
