/*
 * Describes one subcategory: its names, image, redirect URL, parent id and an optional nested list
 * of more subcategories of the same type. Gson fills it from JSON, and it can be passed through a
 * Parcel. writeToParcel and Creator must keep the same field order, and nested entries are written
 * and read recursively by those same two methods.
 */
package club.daltelio.ui.home.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import club.daltelio.baselibrary.model.NoProguard
import com.google.gson.annotations.SerializedName

data class SubCategory(
    @JvmField val id: Long = 0,
    var name: String? = null,
    @SerializedName("display_name") @JvmField var displayName: String? = null,
    var imageUrl: String? = null,
    var redirectUrl: String? = null,
    var superCategoryId: Int = 0,
    @SerializedName("thirdCategories") var thirdCategories: List<SubCategory>? = null
) : Foldable(), Parcelable, NoProguard {
    /**
     * True when imageUrl is null or empty.
     */
    val isSecondCategory: Boolean
        get() = TextUtils.isEmpty(imageUrl)

    // Falls back to the name when no display name is set.
    fun getDisplayName(): String? {
        return displayName ?: name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each write here must match the read at the same position in Creator.createFromParcel.
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(displayName)
        parcel.writeString(imageUrl)
        parcel.writeString(redirectUrl)
        parcel.writeInt(superCategoryId)
        // A leading 1 or 0 tells the reader whether the list exists. Two children give 1, 2, then
        // both records. An empty list gives 1, 0 and reads back as an empty list rather than null.
        thirdCategories?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (subCategory in it) {
                subCategory.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<SubCategory> {
        override fun createFromParcel(parcel: Parcel) = SubCategory(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            if (parcel.readInt() == 0) null else
                mutableListOf<SubCategory>().apply {
                    // The count is read once, when the range is built, and then each child
                    // consumes its own fields through CREATOR.
                    for (i in 0 until parcel.readInt()) {
                        add(CREATOR.createFromParcel(parcel))
                    }
                }
        )

        override fun newArray(size: Int): Array<SubCategory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Parcelable lookup needs a static CREATOR field, which JvmField exposes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SubCategory> = Creator()
    }
}
