/*
 * Connects ShareViewHolder's two view fields to the views with the matching ids inside the row,
 * and sets them back to null on unbind. A missing view or one of the wrong type fails as soon as
 * this object is built.
 */
package club.daltelio.ui.share.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.IconFontTextView;

public class ShareViewHolder_ViewBinding implements Unbinder {
  private ShareViewHolder target;

  @UiThread
  public ShareViewHolder_ViewBinding(ShareViewHolder target, View source) {
    this.target = target;

    target.mTxtImg = Utils.findRequiredViewAsType(source, R.id.share_dialog_item_txt_img, "field 'mTxtImg'", IconFontTextView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.share_dialog_item_txt_name, "field 'mTxtName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareViewHolder target = this.target;
    // A second unbind call throws here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtImg = null;
    target.mTxtName = null;
  }
}
