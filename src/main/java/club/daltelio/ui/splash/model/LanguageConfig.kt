/*
 * Holds the main and secondary language, whether the language module is shown, and the selectable
 * languages, and flattens them to a Parcel. writeToParcel and CREATOR.createFromParcel must handle
 * the fields in the same order: two strings, a boolean stored as an int, an item count, then each
 * item.
 */
package club.daltelio.ui.splash.model

import android.os.Parcel
import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

class LanguageConfig(
        val mainLanguage: String,
        val secondaryLanguage: String,
        val showLanguageModule: Boolean = true,
        val languageList: List<LanguageItem>
) : Parcelable, NoProguard {
    override fun describeContents() = 0

    override fun writeToParcel(
            parcel: Parcel,
            flags: Int
    ) {
        parcel.writeString(mainLanguage)
        parcel.writeString(secondaryLanguage)
        // Booleans are stored as 1 or 0, and reading treats any nonzero int as true.
        parcel.writeInt(if (showLanguageModule) 1 else 0)
        // The size prefix tells the reader how many items follow; a list of two writes 2 and then
        // two parcelables.
        parcel.writeInt(languageList.size)
        for (ii in languageList) {
            parcel.writeParcelable(ii, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LanguageConfig> = object :
            Parcelable.Creator<LanguageConfig> {
            override fun createFromParcel(parcel: Parcel): LanguageConfig {
                // Kotlin evaluates named arguments in the order they are written, so these reads
                // run in the same sequence as the writes in writeToParcel.
                return LanguageConfig(
                        mainLanguage = parcel.readString(),
                        secondaryLanguage = parcel.readString(),
                        showLanguageModule = parcel.readInt() != 0,
                        languageList = parcel.readInt().let { size ->
                            ArrayList<LanguageItem>(size)
                                    .apply {
                                        for (i in 0 until size) {
                                            // Each item is read with this class's class loader,
                                            // matching the writeParcelable call that stored it
                                            // along with its class.
                                            add(parcel.readParcelable<LanguageItem>(
                                                    LanguageConfig::class
                                                            .java.classLoader))
                                        }
                                    }
                        }
                )
            }

            override fun newArray(size: Int): Array<LanguageConfig?> {
                return arrayOfNulls(size)
            }

        }
    }

}
