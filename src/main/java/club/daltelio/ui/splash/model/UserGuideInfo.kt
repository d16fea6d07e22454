/*
 * Gson-mapped flags for showing the language and country choices; keys missing from the JSON keep
 * the default true.
 */
package club.daltelio.ui.splash.model

import com.google.gson.annotations.SerializedName

class UserGuideInfo {
    @SerializedName(value = "isShowLanguage")
    var isShowLanguage = true

    @SerializedName(value = "isShowCountry")
    var isShowCountry = true
}
