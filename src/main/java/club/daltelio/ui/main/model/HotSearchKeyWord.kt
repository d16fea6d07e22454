package club.daltelio.ui.main.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * One hot search word of the search hint data: the word shown and the link it opens.
 */
data class HotSearchKeyWord(
    var keyword: String? = null,
    var url: String? = null
) : NoProguard
