/*
 * Copies the "uri" extra into a CropImageActivity's uri field when the extra is present; an error
 * in the cast or assignment is only printed.
 */
package club.daltelio.ui.sns.avatar

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `CropImageActivity$$Router`<T : CropImageActivity> : ExtraBinder<T?> {
  override fun bind(targetObj: T?, extra: Bundle?) {
    if(extra != null && extra.containsKey("uri")){
      try {
        targetObj!!.uri = Router.cast(extra["uri"])
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
