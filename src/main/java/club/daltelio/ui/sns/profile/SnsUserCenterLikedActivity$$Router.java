/*
 * Copies the "uid" extra from a launch bundle into the activity's userId through Router.cast; a
 * null bundle or missing key leaves userId unchanged, and a failed conversion is only printed.
 */
package club.daltelio.ui.sns.profile;

import android.os.Bundle;

import club.daltelio.baselibrary.route.Router;
import club.daltelio.router.ExtraBinder;

public final class SnsUserCenterLikedActivity$$Router<T extends SnsUserCenterLikedActivity> implements ExtraBinder<T> {
  @Override
  public final void bind(T t, Bundle bundle) {
    if (bundle != null && bundle.containsKey("uid")) {
      try {
        t.userId = Router.cast(bundle.get("uid"));
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }
}
