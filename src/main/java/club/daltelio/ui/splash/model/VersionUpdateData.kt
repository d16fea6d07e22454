/*
 * Gson model mapping the JSON field result to versionData.
 */
package club.daltelio.ui.splash.model

import com.google.gson.annotations.SerializedName

data class VersionUpdateData(
        @SerializedName("result")
        var versionData: String
)
