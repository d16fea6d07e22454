/*
 * Connects ClubMenuLinearLayout to the views inside its inflated layout, and
 * ButterKnife.bind(this) in that class creates it with the layout as both target and source. The
 * constructor looks up each required id under source, stores the typed views in the layout's
 * package-visible fields and attaches debounced click listeners that call target.onViewClicked.
 * Views that carry listeners are kept in fields so that unbind can detach them. unbind nulls every
 * bound field and listener and may run only once; a second call throws IllegalStateException.
 */
package club.daltelio.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;

public class ClubMenuLinearLayout_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private ClubMenuLinearLayout target;

  private View lowestPriceClickView;
  private View homeClickView;
  private View categoriesClickView;
  private View discoveryClickView;
  private View cartClickView;
  private View accountClickView;

  @UiThread
  public ClubMenuLinearLayout_ViewBinding(final ClubMenuLinearLayout target, View source) {
    this.target = target;

    View view;
    // The Utils lookups fail here when an id is missing or has the wrong type, instead of leaving
    // a null field.
    target.homeView = Utils.findRequiredViewAsType(source, R.id.txt_home, "field 'homeView'", TextView.class);
    target.categoriesView = Utils.findRequiredViewAsType(source, R.id.categories_text, "field 'categoriesView'", TextView.class);
    target.cartView = Utils.findRequiredViewAsType(source, R.id.cart_text, "field 'cartView'", TextView.class);
    target.accountView = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountView'", TextView.class);
    target.snsView = Utils.findRequiredViewAsType(source, R.id.sns_txt, "field 'snsView'", TextView.class);
    target.lowestPriceView = Utils.findRequiredViewAsType(source, R.id.lowest_price_txt, "field 'lowestPriceView'", TextView.class);
    // menu_lowest_price is both a bound field and a click target, so it is found once, cast to
    // FrameLayout and given a listener.
    view = Utils.findRequiredView(source, R.id.menu_lowest_price, "field 'lowestPrice' and method 'onViewClicked'");
    target.lowestPrice = Utils.castView(view, R.id.menu_lowest_price, "field 'lowestPrice'", FrameLayout.class);
    lowestPriceClickView = view;
    // DebouncingOnClickListener ignores taps until a reset posted after the previous tap has run,
    // so rapid repeated taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // unbeatenPriceView is bound as a field only; it gets no listener here.
    target.unbeatenPriceView = Utils.findRequiredViewAsType(source, R.id.unbeaten_price, "field 'unbeatenPriceView'", FrameLayout.class);
    // home, categories, discovery, cart and account have no fields. They are looked up only to
    // receive listeners, and each one is kept for unbind.
    view = Utils.findRequiredView(source, R.id.home, "method 'onViewClicked'");
    homeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.categories, "method 'onViewClicked'");
    categoriesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.discovery, "method 'onViewClicked'");
    discoveryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cart, "method 'onViewClicked'");
    cartClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.account, "method 'onViewClicked'");
    accountClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing target first makes a second call find null and throw.
    ClubMenuLinearLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeView = null;
    target.categoriesView = null;
    target.cartView = null;
    target.accountView = null;
    target.snsView = null;
    target.lowestPriceView = null;
    target.lowestPrice = null;
    target.unbeatenPriceView = null;

    // Removing the listeners drops the anonymous listeners that captured target.
    lowestPriceClickView.setOnClickListener(null);
    lowestPriceClickView = null;
    homeClickView.setOnClickListener(null);
    homeClickView = null;
    categoriesClickView.setOnClickListener(null);
    categoriesClickView = null;
    discoveryClickView.setOnClickListener(null);
    discoveryClickView = null;
    cartClickView.setOnClickListener(null);
    cartClickView = null;
    accountClickView.setOnClickListener(null);
    accountClickView = null;
  }
}
