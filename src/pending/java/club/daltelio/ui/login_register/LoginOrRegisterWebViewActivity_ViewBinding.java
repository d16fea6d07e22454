/*
 * Connects the activity's four layout views to its fields by resource id and routes clicks on the
 * retry and lost error actions to onViewClicked. Each lookup fails when the id is absent or, for a
 * typed field, when the view is of another class. unbind reverses all of this and may be called
 * only once.
 */
package club.daltelio.ui.login_register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.CustomTitleLinearLayout;

public class LoginOrRegisterWebViewActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target means the bindings were already released.
     */
    private LoginOrRegisterWebViewActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View retryView;
    private View lostView;

    @UiThread
    public LoginOrRegisterWebViewActivity_ViewBinding(final LoginOrRegisterWebViewActivity target, View source) {
        this.target = target;

        View view;
        target.mCtl = Utils.findRequiredViewAsType(source, R.id.login_or_register_webview_ctl_title, "field 'mCtl'", CustomTitleLinearLayout.class);
        target.mLyWebView = Utils.findRequiredViewAsType(source, R.id.login_or_register_webview_ly_webview, "field 'mLyWebView'", LinearLayout.class);
        target.mVError = Utils.findRequiredView(source, R.id.login_or_register_webview_v_error, "field 'mVError'");
        target.mLyLoading = Utils.findRequiredViewAsType(source, R.id.login_or_register_webview_ly_loading_progress, "field 'mLyLoading'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.network_error_txt_retry, "method 'onViewClicked'");
        retryView = view;
        // Taps arriving within the debounce window are dropped, so one burst of taps does not
        // start several reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.network_error_txt_lost, "method 'onViewClicked'");
        lostView = view;
        // Uses the same onViewClicked handler, which tells the two views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginOrRegisterWebViewActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the activity's view fields so they stop referencing the layout.
        target.mCtl = null;
        target.mLyWebView = null;
        target.mVError = null;
        target.mLyLoading = null;

        retryView.setOnClickListener(null);
        retryView = null;
        lostView.setOnClickListener(null);
        lostView = null;
    }
}
