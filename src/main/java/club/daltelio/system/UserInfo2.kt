package club.daltelio.system

import android.text.TextUtils
import club.daltelio.baselibrary.net.CookieHelper

class UserInfo2 {

    /**
     * User data read from cookies.
     */
    companion object UserSession {
        fun isCurrentUser(uid: Long): Boolean {
            val r_uid = CookieHelper.getCookieValue("r_uid")
            // A uid of 0 never matches, even if the cookie holds "0".
            return uid != 0L && r_uid != null && uid.toString() == r_uid
        }

        val ruid: Long
            get() {
                val r_uid = CookieHelper.getCookieValue("r_uid")
                return if (TextUtils.isEmpty(r_uid)) {
                    0
                } else r_uid!!.toLong()
            }

        val gender: String?
            get() = CookieHelper.getCookieValue("gender")

        /**
         * The sex of an account that has not chosen one: the login reply then carries no value.
         */
        val NONE: String? = null
    }

}
