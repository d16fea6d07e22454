/*
 * Parcelable wrapper around a single LanguageConfig, which Gson reads from the JSON key
 * openingPageLanguage.
 */
package club.daltelio.ui.splash.model

import android.os.Parcel
import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

import com.google.gson.annotations.SerializedName

open class Language(
        @SerializedName(value = "openingPageLanguage") val language: LanguageConfig
) : Parcelable, NoProguard {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the config's fields straight into this parcel with no class header, so
        // createFromParcel must read them back through LanguageConfig.CREATOR at this same
        // position.
        language.writeToParcel(parcel, 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Language> = object : Parcelable.Creator<Language> {
            override fun createFromParcel(parcel: Parcel): Language {
                return Language(LanguageConfig.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Language?> {
                return arrayOfNulls(size)
            }
        }
    }
}
