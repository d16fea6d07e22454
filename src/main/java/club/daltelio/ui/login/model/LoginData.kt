/*
 * Holds a user's login profile, filled from JSON through the Gson field names and carried between
 * Android components as a Parcelable or as a Serializable. The Parcelable path is a pair.
 * writeToParcel writes every field in constructor order, and the nested Creator reads them back in
 * that same order, so any added, removed or reordered field must change both. loginType is the one
 * field without an explicit JSON name, and it is a var that callers may set after construction.
 */
package club.daltelio.ui.login.model

import android.os.Parcel
import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.login.LoginType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginData constructor(@field:SerializedName("headIcon")
                            val headIcon: String?,
                            @field:SerializedName("showAccount")
                            val showAccount: String? = null,
                            @field:SerializedName("sex")
                            val sex: String? = null,
                            @field:SerializedName("bindPhoneAt")
                            val bindPhoneAt: String? = null,
                            @field:SerializedName("createAt")
                            val createAt: String? = null,
                            @field:SerializedName("loginEmail")
                            val loginEmail: String?,
                            @field:SerializedName("facebookUid")
                            val facebookUid: String? = null,
                            @field:SerializedName("googleUid")
                            val googleUid: String? = null,
                            @field:SerializedName("phoneAreaCode")
                            val phoneAreaCode: String?,
                            @field:SerializedName("uid")
                            val uid: String? = null,
                            @field:SerializedName("nickname")
                            val nickname: String? = null,
                            @field:SerializedName("loginPhone")
                            val loginPhone: String?,
                            @field:SerializedName("guest")
                            val guest: Boolean? = null,
                            @field:SerializedName("displayNickName")
                            val displayNickName: String? = null,
                            @field:SerializedName("authorization")
                            val authorization: String? = null,
                            @field:SerializedName("tmp_authorization")
                            val tempAuthorization: String? = null,
                            var loginType: LoginType? = null) : Parcelable, NoProguard, Serializable {

    // Returns 0 because the parcel holds only strings and ints, with no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Strips the area code from the front of loginPhone: "8613800" with phoneAreaCode "86" gives
    // "13800". If loginPhone does not start with the code, it comes back unchanged. A null in
    // either field gives null.
    val phoneNum: String? get() =
            if (loginPhone != null && phoneAreaCode != null) loginPhone.removePrefix(phoneAreaCode) else null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headIcon)
        parcel.writeString(showAccount)
        parcel.writeString(sex)
        parcel.writeString(bindPhoneAt)
        parcel.writeString(createAt)
        parcel.writeString(loginEmail)
        parcel.writeString(facebookUid)
        parcel.writeString(googleUid)
        parcel.writeString(phoneAreaCode)
        parcel.writeString(uid)
        parcel.writeString(nickname)
        parcel.writeString(loginPhone)
        // A nullable Boolean is written as a presence flag, followed by the value only when
        // present. False writes 1 then 0, and null writes a single 0, matching the conditional
        // read in createFromParcel.
        if (guest != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (guest) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(displayNickName)
        parcel.writeString(authorization)
        parcel.writeString(tempAuthorization)

        // Stores the enum by name; on reading, valueOf throws if the name matches no LoginType
        // constant.
        if (loginType != null) {
            parcel.writeInt(1)
            parcel.writeString(loginType!!.name)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<LoginData> {
        /**
         * Arguments are evaluated left to right, so each read takes the next value in write order.
         * The guest and loginType reads take the flag first and read the value only when the flag
         * is nonzero.
         */
        override fun createFromParcel(parcel: Parcel): LoginData = LoginData(
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                if (0 != parcel.readInt()) parcel.readInt() != 0 else null, parcel.readString(),
                parcel.readString(), parcel.readString(),
                if (0 != parcel.readInt()) LoginType.valueOf(parcel.readString()!!) else null)

        override fun newArray(size: Int): Array<LoginData?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android framework looks up to
         * rebuild parcelled objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LoginData> = Creator()
    }
}
