/*
 * Holds one SNS response body: an md5 string, a note list, a single note, user info and note ads.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.profile.model.SnsUser

data class SnsResponseData(var md5: String?,
                           var noteList: List<SnsNote>?,
                           var noteInfo: SnsNote?,
                           var userInfo: SnsUser?,
                           var noteAdvs:List<ApiNoteAdv>?):NoProguard
