/*
 * Butter Knife binding that routes clicks on the skip button and the splash image to
 * SplashAdsActivity's handlers. It keeps both views so that unbind can detach the listeners.
 */
package club.daltelio.ui.splashads;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;

public final class SplashAdsActivity_ViewBinding implements Unbinder {
  private SplashAdsActivity target;

  private View skipButtonView;

  private View splashImageView;

  @UiThread
  public SplashAdsActivity_ViewBinding(final SplashAdsActivity target, View source) {
    this.target = target;

    View view;
    // Required lookup: a layout without this id fails here with an exception naming the handler
    // method.
    view = Utils.findRequiredView(source, R.id.skip, "method 'onClickSkipBtn'");
    skipButtonView = view;
    // The debouncing listener ignores repeated taps that arrive before the next frame, so one tap
    // triggers a single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSkipBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.splash_ads_image, "method 'onClickSplashAdsImage'");
    splashImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSplashAdsImage();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The anonymous listeners captured the activity, so removing them stops the views from holding
    // it after unbind.
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    splashImageView.setOnClickListener(null);
    splashImageView = null;
  }
}
