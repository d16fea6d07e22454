/*
 * Holds a top-level category with its subcategories and an optional banner image and redirect URL.
 * Gson fills it from JSON, and it can be passed through a Parcel. Writing and reading use one
 * field order: base id and name, then the subcategory list, then the two banner strings.
 */
package club.daltelio.ui.home.model

import android.os.Parcel
import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.categories.model.FirstCategory
import com.google.gson.annotations.SerializedName

data class CategoryData(
    @SerializedName("secondCategories") val subCategories: List<SubCategory>,
    val bannerImageUrl: String? = null,
    val bannerRedirectUrl: String? = null,
) : FirstCategory(), Parcelable, NoProguard {

    /**
     * The id and name of FirstCategory come first, then the subcategories and the banner fields,
     * in the order createFromParcel reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(subCategories)
        parcel.writeString(bannerImageUrl)
        parcel.writeString(bannerRedirectUrl)
    }

    companion object CREATOR : Parcelable.Creator<CategoryData> {
        override fun createFromParcel(parcel: Parcel): CategoryData {
            // The base fields are read first because writeToParcel wrote them first, and the rest
            // of the stream follows them.
            val category = FirstCategory.createFromParcel(parcel)
            // The constructor does not take id and name, so they are copied from the temporary
            // base object after construction. The two readString calls return the image URL, then
            // the redirect URL.
            return CategoryData(parcel.createTypedArrayList(SubCategory.CREATOR)!!, parcel.readString(), parcel.readString())
                .apply { id = category.id; name = category.name }
        }

        override fun newArray(size: Int): Array<CategoryData?> = arrayOfNulls(size)
    }
}
