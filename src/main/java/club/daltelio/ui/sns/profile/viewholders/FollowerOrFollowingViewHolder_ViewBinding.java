/*
 * Wires FollowerOrFollowingViewHolder to its row layout with ButterKnife. The constructor finds
 * each view in source, stores it in the holder, and puts debouncing click listeners on the follow
 * and unfollow views that call onViewClicked. unbind undoes this by clearing the holder's fields
 * and removing both listeners, and it can run only once per binding.
 */
package club.daltelio.ui.sns.profile.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.VerifyAvatarView;

public class FollowerOrFollowingViewHolder_ViewBinding implements Unbinder {
  private FollowerOrFollowingViewHolder target;

  /**
   * Kept so that unbind can remove the click listeners after the holder's own fields are cleared.
   */
  private View followClickTarget;
  private View unfollowClickTarget;

  @UiThread
  public FollowerOrFollowingViewHolder_ViewBinding(final FollowerOrFollowingViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is not in source, and the
    // message names the field.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", VerifyAvatarView.class);
    target.mVerifyInfo = Utils.findRequiredViewAsType(source, R.id.verify_info, "field 'mVerifyInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_follow, "field 'mTxtFollow' and method 'onViewClicked'");
    target.mTxtFollow = Utils.castView(view, R.id.txt_follow, "field 'mTxtFollow'", TextView.class);
    followClickTarget = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click's dispatch
    // has finished, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.follower_or_following_item_txt_name, "field 'mTxtName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_unfollow, "field 'mTxtUnfollow' and method 'onViewClicked'");
    target.mTxtUnfollow = Utils.castView(view, R.id.txt_unfollow, "field 'mTxtUnfollow'", TextView.class);
    unfollowClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowerOrFollowingViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding is cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mVerifyInfo = null;
    target.mTxtFollow = null;
    target.mTxtName = null;
    target.mTxtUnfollow = null;

    followClickTarget.setOnClickListener(null);
    followClickTarget = null;
    unfollowClickTarget.setOnClickListener(null);
    unfollowClickTarget = null;
  }
}
