/*
 * Holds the notes carried in a discover response body.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.index.model.SnsNote

class SnsNoteList(
    val apiSnsNoteList: List<SnsNote>
) : NoProguard
