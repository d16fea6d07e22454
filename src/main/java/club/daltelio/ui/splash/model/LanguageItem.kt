/*
 * Display text and locale code for one selectable language, written to and read from a Parcel as
 * two strings.
 */
package club.daltelio.ui.splash.model

import android.os.Parcel
import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

open class LanguageItem(
        val display: String,
        val locale: String
) : Parcelable, NoProguard {
    override fun describeContents() = 0

    override fun writeToParcel(
            parcel: Parcel,
            flags: Int
    ) {
        parcel.writeString(display)
        parcel.writeString(locale)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LanguageItem> {
            override fun createFromParcel(parcel: Parcel): LanguageItem {
                // Argument order (display, then locale) must match the write order, because both
                // values are plain strings and nothing else in the parcel tells them apart.
                return LanguageItem(
                    parcel.readString(),
                    parcel.readString()
                )

            }

            override fun newArray(size: Int): Array<LanguageItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
