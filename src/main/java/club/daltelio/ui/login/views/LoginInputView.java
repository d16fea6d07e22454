/*
 * Builds a login field by inflating its layout into itself, then reading hint, inputType and
 * rightText from the XML attributes, so the layout must hold the ids the constructor looks up.
 * Callers fill and read the edit text through setText and getInputText. They swap the left and
 * extra containers with setLeftView, setEmailLayout and setExtraView. Every error method,
 * clearError included, goes through showError, which keeps the tip's visibility and the edit
 * text's selected state in step.
 */
package club.daltelio.ui.login.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.daltelio.R;

/**
 * Account, password and captcha field of the login screens: an edit text with an optional left
 * view (the country code), an optional extra view (the captcha image), an optional right link and
 * an error tip below.
 */
public class LoginInputView extends LinearLayout {

    /**
     * Holds at most one child, the view from setLeftView, and is visible only between setLeftView
     * and setEmailLayout.
     */
    private final FrameLayout leftLayout;
    private final EditText editText;
    private final FrameLayout extraLayout;
    private final TextView tipView;
    /**
     * Kept only so getMaxLength can report it; Integer.MAX_VALUE is the no-limit value and the
     * start value.
     */
    private int maxLength = Integer.MAX_VALUE;

    public LoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the layout's views straight under this LinearLayout, which is why
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_login_input, this, true);
        leftLayout = findViewById(R.id.left_layout);
        editText = findViewById(R.id.edit_text);
        extraLayout = findViewById(R.id.extra_layout);
        tipView = findViewById(R.id.tv_tip);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginInputView);
        String hint = a.getString(R.styleable.LoginInputView_android_hint);
        if (hint != null) {
            setHintText(hint);
        }
        // Checked with hasValue so that a missing attribute keeps the layout's own input type
        // instead of forcing 0.
        if (a.hasValue(R.styleable.LoginInputView_android_inputType)) {
            setInputType(a.getInt(R.styleable.LoginInputView_android_inputType, 0));
        }
        // A right text turns on the link at the end of the field, e.g. "Forgot password?".
        String rightText = a.getString(R.styleable.LoginInputView_rightText);
        if (rightText != null) {
            ((TextView) findViewById(R.id.tv_right)).setText(rightText);
            findViewById(R.id.right_layout).setVisibility(VISIBLE);
        }
        // Recycled only after the last read, since the TypedArray must not be used once recycled.
        a.recycle();
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text, e.g. to position 11 after setting an
        // 11-digit number.
        editText.setSelection(editText.length());
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * Integer.MAX_VALUE means no limit.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces every filter of the edit text: MAX_VALUE leaves none, while 6 leaves one
        // LengthFilter that drops typed or pasted characters past the sixth.
        editText.setFilters(maxLength == Integer.MAX_VALUE
                ? new InputFilter[0] : new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Puts view in front of the edit text; the view is moved out of any earlier parent.
     */
    public void setLeftView(View view) {
        // Clearing first keeps leftLayout to one child, which getLeftLayout relies on when it
        // reads child 0.
        leftLayout.removeAllViews();
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that still has one, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        leftLayout.addView(view);
        leftLayout.setVisibility(VISIBLE);
    }

    /**
     * The view set by setLeftView while it is shown, else null.
     */
    @Nullable
    public View getLeftLayout() {
        // Returns null after setEmailLayout, which hides and empties the container, or before any
        // left view is set.
        return leftLayout.getVisibility() == VISIBLE && leftLayout.getChildCount() > 0 ? leftLayout.getChildAt(0) : null;
    }

    /**
     * Email input has no left view.
     */
    public void setEmailLayout() {
        leftLayout.removeAllViews();
        leftLayout.setVisibility(GONE);
    }

    /**
     * Puts view after the edit text, e.g. the captcha image.
     */
    public void setExtraView(View view) {
        extraLayout.removeAllViews();
        extraLayout.addView(view);
        extraLayout.setVisibility(VISIBLE);
    }

    /**
     * Shows message below the field and marks the field as wrong; an empty message clears both.
     */
    public void showError(String message) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the tip and unselect the field.
        boolean hasError = !TextUtils.isEmpty(message);
        tipView.setText(message);
        tipView.setVisibility(hasError ? VISIBLE : GONE);
        editText.setSelected(hasError);
    }

    public void showErrorRes(@StringRes int message) {
        showError(getContext().getString(message));
    }

    public void setErrorText(String message) {
        showError(message);
    }

    public void setTipAndEditTextError(String message) {
        showError(message);
    }

    public void clearError() {
        // An empty message takes the no-error path of showError.
        showError("");
    }
}
