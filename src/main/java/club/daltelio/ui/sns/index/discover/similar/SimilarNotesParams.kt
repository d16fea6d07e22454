/*
 * Request body carrying the source note id plus inherited paging fields.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.baselibrary.model.PageInfo

class SimilarNotesParams(
    var originalNoteId: Long
): PageInfo()
