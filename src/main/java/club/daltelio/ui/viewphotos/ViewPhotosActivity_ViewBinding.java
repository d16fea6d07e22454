/*
 * Butter Knife binding that assigns ViewPhotosActivity's view pager, page indicator and title
 * layout from the inflated views. unbind nulls them so the activity no longer points at those
 * views.
 */
package club.daltelio.ui.viewphotos;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.CustomTitleLinearLayout;

import me.relex.circleindicator.CircleIndicator;

public final class ViewPhotosActivity_ViewBinding implements Unbinder {
  private ViewPhotosActivity target;

  @UiThread
  public ViewPhotosActivity_ViewBinding(ViewPhotosActivity target, View source) {
    this.target = target;

    // Required lookups: a missing id or a view of the wrong type throws here, with the field name
    // in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragvp, "field 'mViewPager'", MultiTouchViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CircleIndicator.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", CustomTitleLinearLayout.class);
  }

  @Override
  public void unbind() {
    ViewPhotosActivity target = this.target;
    // Guards against a second unbind, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mIndicator = null;
    target.mTitleLayout = null;
  }
}
