package club.daltelio.baselibrary.model

/**
 * Paging fields of a list request body: page number (from 1) and page size.
 */
open class PageInfo(
        var pageNo: Int = 1,
        var pageSize: Int = 10
)
