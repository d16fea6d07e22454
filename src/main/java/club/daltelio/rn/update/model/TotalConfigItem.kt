/*
 * Describes one combined download by its MD5, URI and a size that is never null.
 */
package club.daltelio.rn.update.model

import club.daltelio.baselibrary.model.NoProguard

data class TotalConfigItem(var md5: String, var uri: String, var size: Int) : NoProguard
