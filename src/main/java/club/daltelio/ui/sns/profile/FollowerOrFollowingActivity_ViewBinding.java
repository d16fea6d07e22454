/*
 * Wires views from the activity layout into FollowerOrFollowingActivity fields and connects two
 * click handlers, then undoes it all on unbind. The constructor looks up each required view by id,
 * casts it to the field type, and sets DebouncingOnClickListener instances that call findFollowing
 * and reloadData. unbind clears the fields and detaches those listeners, and it may run only once.
 */
package club.daltelio.ui.sns.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.widget.CustomTitleLinearLayout;

public class FollowerOrFollowingActivity_ViewBinding implements Unbinder {
  private FollowerOrFollowingActivity target;

  /**
   * findFollowingView and reloadView are kept so unbind can remove their click listeners.
   */
  private View findFollowingView;

  private View reloadView;

  @UiThread
  public FollowerOrFollowingActivity_ViewBinding(FollowerOrFollowingActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.follower_or_following_title, "field 'mTitle'", CustomTitleLinearLayout.class);
    target.mRlvList = Utils.findRequiredViewAsType(source, R.id.follower_or_following_rlv_list, "field 'mRlvList'", RefreshRecyclerView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.follower_or_following_error_load, "field 'mError'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.follower_or_following_loading, "field 'mLoading'", LinearLayout.class);
    target.mNoFollowingData = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_following_data, "field 'mNoFollowingData'", LinearLayout.class);
    target.mNoFollowerData = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_follower_data, "field 'mNoFollowerData'", LinearLayout.class);
    target.mNoFollowingName = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_following_name, "field 'mNoFollowingName'", TextView.class);
    target.mNoFollowerName = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_follower_name, "field 'mNoFollowerName'", TextView.class);
    // This view supplies both a field and a click method, so it is looked up once and then cast
    // separately for the field.
    view = Utils.findRequiredView(source, R.id.follower_or_following_find_following, "field 'mFindFollowing' and method 'findFollowing'");
    target.mFindFollowing = Utils.castView(view, R.id.follower_or_following_find_following, "field 'mFindFollowing'", Button.class);
    findFollowingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.findFollowing();
      }
    });
    // The reload view has only a method binding and no field. It is looked up by the error-load id
    // used in the activity's @OnClick.
    view = Utils.findRequiredView(source, R.id.sns_index_error_load, "method 'reloadData'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reloadData();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowerOrFollowingActivity target = this.target;
    // A second unbind fails here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRlvList = null;
    target.mError = null;
    target.mLoading = null;
    target.mNoFollowingData = null;
    target.mNoFollowerData = null;
    target.mNoFollowingName = null;
    target.mNoFollowerName = null;
    target.mFindFollowing = null;

    // Detaching the listeners drops their references to the activity through target.
    findFollowingView.setOnClickListener(null);
    findFollowingView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
