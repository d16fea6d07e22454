package club.daltelio.baselibrary.country

import com.google.gson.annotations.SerializedName

/**
 * A country: its name and code ("countryCode" in the server's answers), and whether it is the
 * user's current one.
 */
class CountryCode(
        var name: String? = null,
        @SerializedName(value = "countryCode", alternate = ["code"])
        var code: String? = null,
        var isCurrent: Boolean = false
) {
    var countryCode: String?
        get() = code
        set(value) {
            code = value
        }
}
