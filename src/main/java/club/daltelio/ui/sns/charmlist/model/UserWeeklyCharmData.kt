/*
 * Gson wrapper for a single charm ranking entry, which may be null.
 */
package club.daltelio.ui.sns.charmlist.model

import com.google.gson.annotations.SerializedName

class UserWeeklyCharmData(
        @SerializedName("apiSnsCharmUserInfo") val currentCharmUserInfo: UserWeeklyCharmInfo?
) {
}
