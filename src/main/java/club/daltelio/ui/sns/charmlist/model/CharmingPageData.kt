/*
 * Gson model for one page of weekly charm rankings, with the ranked users, background image,
 * period bounds and hasPre flag.
 */
package club.daltelio.ui.sns.charmlist.model

import com.google.gson.annotations.SerializedName

class CharmingPageData(
        @SerializedName("apiSnsCharmUserInfos") val userList: List<UserWeeklyCharmInfo>,
        val backgroundImg: String,
        val startTime: String,
        val endTime: String,
        val hasPre: Boolean
) {
}
