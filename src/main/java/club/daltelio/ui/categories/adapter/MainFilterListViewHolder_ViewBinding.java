/*
 * Connects a MainFilterListViewHolder's view fields to views found by id under a source view, and
 * later clears them. The constructor fills all five fields at once. unbind nulls them and drops
 * the holder reference, and it may run only once per binding.
 */
package club.daltelio.ui.categories.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;

public class MainFilterListViewHolder_ViewBinding implements Unbinder {
    private MainFilterListViewHolder target;

    @UiThread
    public MainFilterListViewHolder_ViewBinding(MainFilterListViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent, and the quoted field name goes into that
        // error, so a layout missing any of these ids fails at bind time.
        target.vLineTop = Utils.findRequiredView(source, R.id.v_line_top, "field 'vLineTop'");
        // The TextView is checked by type, so an id that points to some other view class also
        // fails here.
        target.tvFiterName = Utils.findRequiredViewAsType(source, R.id.tv_fiter_name, "field 'tvFiterName'", TextView.class);
        target.vLineBottom = Utils.findRequiredView(source, R.id.v_line_bottom, "field 'vLineBottom'");
        target.vLineRight = Utils.findRequiredView(source, R.id.v_line_right, "field 'vLineRight'");
        target.lyMainFilterList = Utils.findRequiredView(source, R.id.ly_main_filter_list, "field 'lyMainFilterList'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFilterListViewHolder target = this.target;
        // A second unbind throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a call during clearing
        // already sees the bindings as gone.
        this.target = null;

        target.vLineTop = null;
        target.tvFiterName = null;
        target.vLineBottom = null;
        target.vLineRight = null;
        target.lyMainFilterList = null;
    }
}
