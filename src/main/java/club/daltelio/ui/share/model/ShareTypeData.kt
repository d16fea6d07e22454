/*
 * Describes one share target: a platform code from the companion constants, its content text, an
 * image string and an image colour.
 */
package club.daltelio.ui.share.model

import club.daltelio.baselibrary.model.NoProguard

class ShareTypeData : NoProguard {
  companion object{
    const val SHARE_TYPE_FACEBOOK = 1
    const val SHARE_TYPE_WHATSAPP = 2
    const val SHARE_TYPE_MESSENGER = 3
  }
  /**
   * Defaults to 0, which matches none of the three platform codes.
   */
  var shareType: Int = 0
  var shareTypeContent: String? = null
  var imageStr: String? = null
  var imageStrColor: Int = 0
  override fun toString(): String {
    return "ShareTypeData(shareType=$shareType, shareTypeContent=$shareTypeContent, imageStr=$imageStr, imageStrColor=$imageStrColor)"
  }

  

}
