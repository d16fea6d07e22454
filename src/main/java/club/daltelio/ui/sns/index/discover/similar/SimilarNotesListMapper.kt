/*
 * Pulls the note list out of a response; a null response yields null.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.ui.sns.index.discover.SnsNoteList
import club.daltelio.ui.sns.index.model.SnsNote

internal object SimilarNotesListMapper: (SnsNoteList?) -> List<SnsNote>? {
    override fun invoke(list: SnsNoteList?): List<SnsNote>? {
        return list?.apiSnsNoteList
    }

}
