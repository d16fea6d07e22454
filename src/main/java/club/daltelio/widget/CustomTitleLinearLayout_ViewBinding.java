/*
 * Binds CustomTitleLinearLayout's fields to views under source. It wires four click targets, the
 * center text, the right panel, the logo and the left container, to target.onViewClicked through
 * debounced listeners. The click views are kept so unbind can remove their listeners. unbind also
 * nulls the seven bound fields and throws IllegalStateException if called twice.
 */
package club.daltelio.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;

public class CustomTitleLinearLayout_ViewBinding implements Unbinder {
  private CustomTitleLinearLayout target;

  private View titleCenterClickView;
  private View rightClickView;
  private View logoClickView;
  private View leftClickView;

  @UiThread
  public CustomTitleLinearLayout_ViewBinding(final CustomTitleLinearLayout target, View source) {
    this.target = target;

    View view;
    target.txtTitleLeft = Utils.findRequiredViewAsType(source, R.id.layout_title_txt_title_left, "field 'txtTitleLeft'", IconFontTextView.class);
    target.imgLeft = Utils.findRequiredViewAsType(source, R.id.layout_title_img_left, "field 'imgLeft'", ImageView.class);
    // The center text, right panel and logo are each both a field and a click target, so each is
    // found once, cast to its type and given a listener.
    view = Utils.findRequiredView(source, R.id.layout_title_txt_title_center, "field 'txtTitleCenter' and method 'onViewClicked'");
    target.txtTitleCenter = Utils.castView(view, R.id.layout_title_txt_title_center, "field 'txtTitleCenter'", TextView.class);
    titleCenterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_title_ly_right, "field 'lyRight' and method 'onViewClicked'");
    target.lyRight = Utils.castView(view, R.id.layout_title_ly_right, "field 'lyRight'", FrameLayout.class);
    rightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_title_logo, "field 'logo' and method 'onViewClicked'");
    target.logo = Utils.castView(view, R.id.layout_title_logo, "field 'logo'", ImageView.class);
    logoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // txtTitleRight and mContainerLayout are fields only and receive no listener.
    target.txtTitleRight = Utils.findRequiredViewAsType(source, R.id.layout_title_right, "field 'txtTitleRight'", IconFontTextView.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.layout_title_container, "field 'mContainerLayout'", FrameLayout.class);
    // layout_title_container_left has no field; it is looked up only to deliver back taps, and a
    // missing id still fails the binding.
    view = Utils.findRequiredView(source, R.id.layout_title_container_left, "method 'onViewClicked'");
    leftClickView = view;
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
    // Clearing target before anything else makes a repeated call fail at once instead of touching
    // nulled fields.
    CustomTitleLinearLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitleLeft = null;
    target.imgLeft = null;
    target.txtTitleCenter = null;
    target.lyRight = null;
    target.logo = null;
    target.txtTitleRight = null;
    target.mContainerLayout = null;

    // Detaching the listeners drops the anonymous listeners that captured target.
    titleCenterClickView.setOnClickListener(null);
    titleCenterClickView = null;
    rightClickView.setOnClickListener(null);
    rightClickView = null;
    logoClickView.setOnClickListener(null);
    logoClickView = null;
    leftClickView.setOnClickListener(null);
    leftClickView = null;
  }
}
