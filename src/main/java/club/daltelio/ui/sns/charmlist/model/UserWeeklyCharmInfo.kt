/*
 * Pairs an SnsUser with its charm score and ranking value.
 */
package club.daltelio.ui.sns.charmlist.model

import club.daltelio.ui.sns.profile.model.SnsUser

class UserWeeklyCharmInfo(
        val apiSnsUser: SnsUser,
        val score: Int,
        val ranking: Int
) {
}
