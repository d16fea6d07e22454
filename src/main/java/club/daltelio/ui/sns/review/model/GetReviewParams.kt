/*
 * Pageable request parameters for loading reviews of one note.
 */
package club.daltelio.ui.sns.review.model

import club.daltelio.baselibrary.model.PageInfo

class GetReviewParams(
    var noteId: Long
) : PageInfo()
