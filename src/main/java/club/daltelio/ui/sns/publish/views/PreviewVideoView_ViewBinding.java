/*
 * Butter Knife binding that fills PreviewVideoView's layout field from R.id.layout and nulls it
 * again on unbind.
 */
package club.daltelio.ui.sns.publish.views;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;

public final class PreviewVideoView_ViewBinding implements Unbinder {
  private PreviewVideoView target;

  @UiThread
  public PreviewVideoView_ViewBinding(PreviewVideoView target, View source) {
    this.target = target;

    // Optional lookup: if the source has no such view, the field is left null instead of throwing.
    target.layout = Utils.findOptionalViewAsType(source, R.id.layout, "field 'layout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PreviewVideoView target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
