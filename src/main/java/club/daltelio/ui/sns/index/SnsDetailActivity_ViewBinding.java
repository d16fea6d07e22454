/*
 * Attaches SnsDetailActivity's title, list, loading and error views to the views with matching
 * ids, and routes clicks on the retry view to reloadingDada. Every lookup is required, so a layout
 * that lacks one of these ids fails during binding. unbind clears the fields and removes the retry
 * listener; calling it a second time throws.
 */
package club.daltelio.ui.sns.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.CustomTitleLinearLayout;

public class SnsDetailActivity_ViewBinding implements Unbinder {
  private SnsDetailActivity target;

  /**
   * Kept so that unbind can remove the click listener installed on it.
   */
  private View errorRetryView;

  @UiThread
  public SnsDetailActivity_ViewBinding(final SnsDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.sns_detail_title, "field 'mTitle'", CustomTitleLinearLayout.class);
    target.mRlvList = Utils.findRequiredViewAsType(source, R.id.sns_detail_rlv_list, "field 'mRlvList'", RecyclerView.class);
    target.mLoading = Utils.findRequiredView(source, R.id.sns_detail_loading, "field 'mLoading'");
    target.mError = Utils.findRequiredView(source, R.id.sns_detail_error_load, "field 'mError'");
    view = Utils.findRequiredView(source, R.id.sns_detail_retry, "method 'reloadingDada'");
    errorRetryView = view;
    // The debouncing listener drops a click that follows another too closely, so rapid taps on
    // retry start only one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadingDada();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SnsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call fails the check above.
    this.target = null;

    target.mTitle = null;
    target.mRlvList = null;
    target.mLoading = null;
    target.mError = null;

    errorRetryView.setOnClickListener(null);
    errorRetryView = null;
  }
}
