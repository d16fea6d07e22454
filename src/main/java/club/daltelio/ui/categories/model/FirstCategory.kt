/*
 * A plain category model with an id and a name that can be passed through an Android Parcel; the
 * writer and the CREATOR reader must keep the same field order.
 */
package club.daltelio.ui.categories.model

import android.os.Parcel
import android.os.Parcelable

open class FirstCategory(
    var id: Long,
    var name: String
) : Parcelable {

    constructor() : this(0, "")

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(id)
            writeString(name)
        }
    }

    companion object CREATOR : Parcelable.Creator<FirstCategory> {
        /**
         * Reads the long first, then the string, matching the order used in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = FirstCategory(parcel.readLong(), parcel.readString())
        override fun newArray(size: Int): Array<FirstCategory?> = arrayOfNulls(size)
    }
}
