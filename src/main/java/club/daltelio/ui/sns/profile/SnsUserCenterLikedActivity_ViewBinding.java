/*
 * Finds the activity's required views by id, assigns them to its fields, and connects two click
 * handlers through ButterKnife's debouncing listeners. unbind undoes this by clearing the fields
 * and detaching the listeners, and a second call throws because target is already null.
 */
package club.daltelio.ui.sns.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.widget.CustomTitleLinearLayout;
import club.daltelio.widget.IconFontTextView;

public class SnsUserCenterLikedActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; that null is what marks the bindings as already cleared.
   */
  private SnsUserCenterLikedActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View view2131297132;

  private View view2131296871;

  @UiThread
  public SnsUserCenterLikedActivity_ViewBinding(final SnsUserCenterLikedActivity target,
      View source) {
    this.target = target;

    View view;
    // A view that is missing or has the wrong type makes this throw with the quoted field name, so
    // layout and field types must match.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_title, "field 'mTitle'", CustomTitleLinearLayout.class);
    target.mRlvList = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_rlv_list, "field 'mRlvList'", RefreshRecyclerView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_error_load, "field 'mError'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_loading, "field 'mLoading'", LinearLayout.class);
    target.mLikedList = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_list, "field 'mLikedList'", LinearLayout.class);
    target.mLikedEmpty = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_empty, "field 'mLikedEmpty'", LinearLayout.class);
    target.mLoginBtn = Utils.findRequiredView(source, R.id.sns_btn, "field 'mLoginBtn'");
    // One view serves both the field and the click method, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.sns_user_center_list_txt_change, "field 'mTxtChange' and method 'changeShowType'");
    target.mTxtChange = Utils.castView(view, R.id.sns_user_center_list_txt_change, "field 'mTxtChange'", IconFontTextView.class);
    view2131297132 = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so fast taps do not toggle the
    // mode more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeShowType();
      }
    });
    view = Utils.findRequiredView(source, R.id.sns_index_loading_error_msg, "method 'reloadingDada'");
    view2131296871 = view;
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
    SnsUserCenterLikedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the check above and throws.
    this.target = null;

    target.mTitle = null;
    target.mRlvList = null;
    target.mError = null;
    target.mLoading = null;
    target.mLikedList = null;
    target.mLikedEmpty = null;
    target.mLoginBtn = null;
    target.mTxtChange = null;

    // Detaching the listeners stops the views from keeping a reference to the finished activity.
    view2131297132.setOnClickListener(null);
    view2131297132 = null;
    view2131296871.setOnClickListener(null);
    view2131296871 = null;
  }
}
