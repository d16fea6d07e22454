/*
 * JSON wrapper read with Gson from the "firstCategories" field.
 */
package club.daltelio.ui.categories.model

import com.google.gson.annotations.SerializedName

class FirstCategoryList(
        @SerializedName("firstCategories")
        val superCategories: List<FirstCategory>
)
