/*
 * Fills seven view fields of a VideoPlayerLayout from a source view in the constructor, and unbind
 * sets the same fields back to null. The binding holds the target until unbind, and that reference
 * also records whether unbind has already run.
 */
package club.daltelio.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.fresco.view.FrescoImageView;
import club.daltelio.widget.IconFontTextView;

/**
 * Binds the player's views from video_view by id. Every view is required, so a missing id fails at
 * bind time.
 */
public class VideoPlayerLayout_ViewBinding implements Unbinder {
  private VideoPlayerLayout target;

  @UiThread
  public VideoPlayerLayout_ViewBinding(VideoPlayerLayout target) {
    // With no separate source, the layout itself is the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public VideoPlayerLayout_ViewBinding(VideoPlayerLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name goes into that error.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mVideoCover = Utils.findRequiredViewAsType(source, R.id.video_cover, "field 'mVideoCover'", FrescoImageView.class);
    target.mSurfaceContainer = Utils.findRequiredViewAsType(source, R.id.surface_container, "field 'mSurfaceContainer'", FrameLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.mStart = Utils.findRequiredViewAsType(source, R.id.start, "field 'mStart'", ImageView.class);
    target.mTimer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimer'", TextView.class);
    target.mVolume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'mVolume'", IconFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerLayout target = this.target;
    // A second unbind throws, because the first one has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the layout holds no references to these views.
    target.mContainer = null;
    target.mVideoCover = null;
    target.mSurfaceContainer = null;
    target.mLoading = null;
    target.mStart = null;
    target.mTimer = null;
    target.mVolume = null;
  }
}
