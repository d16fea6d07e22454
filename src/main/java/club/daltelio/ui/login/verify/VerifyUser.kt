/*
 * Says who is verifying; the id and account default to null.
 */
package club.daltelio.ui.login.verify

class VerifyUser(
        val recentUser: Boolean,
        val userId: Int? = null,
        val account: String? = null
)
