/*
 * Gson fills hasGift and popImageUrl; absent keys keep their defaults, false and null.
 */
package club.daltelio.ui.main.model

import com.google.gson.annotations.SerializedName

class FreeGiftShowData {
    @SerializedName("hasGift")
    var hasGift: Boolean ?= false

    @SerializedName("popImageUrl")
    var popImageUrl: String ?= null
}
