/*
 * Two nullable update strings whose JSON keys come from the SOFT_UPDATE and FORCE_UPDATE
 * constants.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName(SOFT_UPDATE) var softUpdate: String?,
    @SerializedName(FORCE_UPDATE) var forceUpdate: String?
)
