/*
 * Gson maps the JSON key entriesCount onto cartCount, kept as a string.
 */
package club.daltelio.ui.main.model

import com.google.gson.annotations.SerializedName

class CartCountData(

    @SerializedName("entriesCount")
    var cartCount: String

)
