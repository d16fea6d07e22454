/*
 * Holds the UpdateInfo found under the JSON key android, left null when that key is absent.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

data class VersionUpdate(
    @SerializedName("android") var android: UpdateInfo?
)
