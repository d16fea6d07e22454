/*
 * One RNConfig entry: Int size, Long timeout, Boolean flags h2, useTotal, s3.
 */
package club.daltelio.ui.login.model

class RNUpdateConfig(val size: Int,
                     val h2: Boolean,
                     val timeout: Long,
                     val useTotal: Boolean,
                     val s3: Boolean)
