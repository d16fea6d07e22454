package club.daltelio.ui.home.model

import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.categories.model.FirstCategory
import com.google.gson.annotations.SerializedName

/**
 * Gson fills subCategories from the "secondCategories" JSON key; the banner fields stay null when
 * absent.
 */
data class CategoryData(
    @SerializedName("secondCategories") val subCategories: List<SubCategory>,
    val bannerImageUrl: String? = null,
    val bannerRedirectUrl: String? = null,
) : FirstCategory(), Parcelable, NoProguard {
}
