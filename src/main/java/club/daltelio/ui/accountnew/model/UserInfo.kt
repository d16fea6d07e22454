/*
 * Holds account profile fields mapped from JSON keys through Gson annotations and passes them
 * between Android components as a Parcelable. writeToParcel writes the fields in constructor
 * order, and Creator.createFromParcel reads them back positionally in that same order, so both
 * must change together. The nullable uid and loginType are each preceded by a 1/0 presence int,
 * and loginType travels as its enum constant name.
 */
package club.daltelio.ui.accountnew.model

import android.os.Parcel
import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.login.LoginType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserInfo(
        @SerializedName("user_name")
        val userName: String? = null,
        @SerializedName("user_email")
        val userEmail: String? = null,
        @SerializedName("avatar_url")
        val avatar: String? = null,
        @SerializedName("user_phone")
        val userPhone: String? = null,
        @SerializedName("gender")
        val gender: String? = null,
        @SerializedName("facebook_uid")
        val facebookUid: String? = null,
        @SerializedName("google_uid")
        val googleUid: String? = null,
        @SerializedName("phoneCode")
        val callingCode: String? = null,
        @SerializedName("uid")
        val uid: Long? = null,
        @SerializedName("show_account")
        val showAccount: String? = null,
        // 登录类型
        var loginType: LoginType? = null
) : Parcelable, NoProguard,Serializable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(userName)
        writeString(userEmail)
        writeString(avatar)
        writeString(userPhone)
        writeString(gender)
        writeString(facebookUid)
        writeString(googleUid)
        writeString(callingCode)
        // A null uid writes only 0; a uid of 42 writes 1 and then 42, and the reader checks that
        // flag before reading the long.
        uid?.run{
            writeInt(1)
            writeLong(this)
        } ?: writeInt(0)
        writeString(showAccount)
        // The name is turned back into a constant with LoginType.valueOf, so it must match an
        // existing constant when the parcel is read.
        loginType?.run{
            writeInt(1)
            writeString(this.name)
        } ?: writeInt(0)
    }

    class Creator : Parcelable.Creator<UserInfo> {
        /**
         * Arguments are positional and follow the exact write order, including the flag reads
         * placed just before uid and loginType.
         */
        override fun createFromParcel(source: Parcel): UserInfo = UserInfo(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                if (source.readInt() != 0) LoginType.valueOf(source.readString()!!) else null
        )

        override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = Creator()
    }
}
