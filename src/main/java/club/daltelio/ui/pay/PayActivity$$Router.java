/*
 * Copies the "order_name" and "url" extras into PayActivity's orderName and currentUrl. A null
 * bundle or an absent key leaves the field unchanged. A failed cast is printed and skipped, so the
 * other extra still binds.
 */
package club.daltelio.ui.pay;

import android.os.Bundle;

import club.daltelio.baselibrary.route.Router;
import club.daltelio.router.ExtraBinder;

/**
 * Generated extra binder for PayActivity.
 */
public final class PayActivity$$Router<T extends PayActivity> implements ExtraBinder<T> {
  @Override
  public final void bind(T host, Bundle __extras) {
    if (__extras != null) {
      if(__extras.containsKey("order_name")){
        try {
          host.orderName = Router.cast(__extras.get("order_name"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if(__extras.containsKey("url")){
        try {
          host.currentUrl = Router.cast(__extras.get("url"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
