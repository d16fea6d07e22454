/*
 * Banner request parameters: type defaults to 1, and TYPE_DISCOVER is 2.
 */
package club.daltelio.ui.sns.index.model

const val TYPE_DISCOVER = 2

class GetBannersRequestParams(val type: Int = 1)
