/*
 * Builds a row of single-digit numeric boxes for entering a code, one EditText child per digit,
 * all sharing one text watcher and one key listener. Typing moves focus forward to the first empty
 * box. Once every box holds a digit, the joined code goes to the complete listener and the boxes
 * are disabled. Backspace on an empty box clears the last filled box and moves focus back to it.
 * onMeasure and onLayout spread the boxes across the available width with equal gaps.
 */
package club.daltelio.ui.login.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.DensityUtils;

import com.blankj.utilcode.util.LogUtils;

public class VerificationCodeInput extends ViewGroup {

    /**
     * Number of boxes built in setupBoxes and also the number notifyIfComplete reads, so the code
     * length equals the box count.
     */
    private int codeLength = 6;
    private int boxWidth = DensityUtils.dp2px(getContext(), 41);
    private int boxHeight = DensityUtils.dp2px(getContext(), 41);
    /**
     * Starting gap in pixels; onMeasure replaces it once a width is known.
     */
    private int boxSpacing = DensityUtils.dp2px(getContext(), 7);
    /**
     * Added above and below each box: used as the top offset in onLayout and counted twice in the
     * measured height.
     */
    private int verticalMargin = 0;
    private OnCompleteListener completeListener;
    private OnChangeListener changeListener;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBoxes();
    }

    private void setupBoxes() {
        TextWatcher textWatcher =
                new TextWatcher() {
                    // A typed digit sends focus to the first empty box and checks for a full code.
                    // An emptied box sends focus back to the last filled box, but only below
                    // Lollipop.
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() != 0) {
                            focusFirstEmpty();
                            notifyIfComplete();
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            focusLastFilled();
                        }
                    }

                    public void beforeTextChanged(
                            CharSequence charSequence, int start, int count, int after) {
                    }

                    public void onTextChanged(
                            CharSequence charSequence, int start, int before, int count) {
                        // Fires on every text change in any box, including the clearing done by
                        // deleteLastCode.
                        changeListener.onChanged();
                    }
                };
        View.OnKeyListener keyListener = new View.OnKeyListener() {

            // Acts only on DEL key-down and returns false in every case, so the box still handles
            // the key itself and a filled box deletes its own digit normally.
            public synchronized boolean onKey(View view, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_DEL != keyCode) {
                    return false;
                } else if (KeyEvent.ACTION_DOWN != event.getAction()) {
                    return false;
                }
                // Backspace on an empty box (other than the first) clears the previous filled box
                if (((EditText) view).length() == 0 && view.getId() != 0) {
                    deleteLastCode();
                    // The emptied box is disabled after deleteLastCode has re-enabled and focused
                    // the previous box, which leaves that box as the one taking input.
                    view.setEnabled(false);
                }
                // Clears the selected mark that focusFirstEmpty puts on filled boxes.
                view.setSelected(false);
                return false;
            }
        };

        for (int i = 0; i < codeLength; i++) {
            Context context = getContext();
            EditText editText = new CustomSelectionEditText(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(boxWidth, boxHeight);
            layoutParams.bottomMargin = verticalMargin;
            layoutParams.topMargin = verticalMargin;
            layoutParams.gravity = Gravity.CENTER;
            editText.setOnKeyListener(keyListener);
            editText.setBackgroundResource(R.drawable.bg_verification_code);
            editText.setTextColor(Color.BLACK);
            editText.setLayoutParams(layoutParams);
            editText.setGravity(Gravity.CENTER);
            // With the one-character filter, afterTextChanged sees a length of either 0 or 1 in
            // each box.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            editText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The id equals the box index; the key listener relies on id 0 to recognise the first
            // box.
            editText.setId(i);
            editText.setEms(1);
            editText.addTextChangedListener(textWatcher);
            // Only box 0 starts enabled; later boxes are enabled as focus reaches them.
            editText.setEnabled(i == 0);
            addView(editText, i);
        }
    }

    /**
     * Scans from the last child backwards and clears the first box that holds a character. For
     * example, with digits in boxes 0 to 2, box 2 is cleared, enabled and focused. If every box is
     * empty, nothing changes.
     */
    public void deleteLastCode() {
        for (int childCount = getChildCount() - 1; childCount >= 0; childCount--) {
            EditText codeView = (EditText) getChildAt(childCount);
            if (codeView.getText().length() == 1) {
                codeView.setText("");
                codeView.setEnabled(true);
                codeView.requestFocus();
                return;
            }
        }

    }

    /**
     * Filled boxes passed on the way are marked selected. The first empty box is enabled and
     * focused. If all boxes are full, no box gets focus here.
     */
    private void focusFirstEmpty() {

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            EditText codeView = (EditText) getChildAt(i);

            if (codeView.getText().length() < 1) {
                codeView.setEnabled(true);
                codeView.requestFocus();
                return;
            } else {
                codeView.setSelected(true);
            }
        }
    }

    public void focusLastFilled() {

        for (int i = getChildCount() - 1; i >= 0; i--) {

            EditText codeView = (EditText) getChildAt(i);

            if (codeView.getText().length() == 1) {
                codeView.setEnabled(true);
                codeView.requestFocus();
                // Puts the cursor after the single digit rather than before it.
                codeView.setSelection(1);
                return;
            }
        }
    }

    /**
     * Reads the boxes in order and stops at the first empty one, re-enabling it, so complete stays
     * true only when all codeLength boxes hold a digit. For example, boxes holding 1 to 6 give
     * "123456" to the listener.
     */
    private void notifyIfComplete() {

        boolean complete = true;
        StringBuilder code = new StringBuilder();

        for (int i = 0; i < codeLength; i++) {

            EditText codeView = (EditText) getChildAt(i);
            String codeSection = codeView.getText().toString();

            if (codeSection.length() != 0) {

                // Each filled box checked before the first empty one is disabled, so only the box
                // being edited accepts input.
                codeView.setEnabled(false);
                code.append(codeSection);

            } else {
                codeView.setEnabled(true);
                complete = false;
                break;
            }
        }

        if (complete && completeListener != null) {
            completeListener.onComplete(code.toString());
            // Goes through the override below, which changes only the last filled box.
            setEnabled(false);
        }
    }

    /**
     * Does not touch every box: it finds the last box holding a character, sets its enabled state,
     * puts the cursor after its digit and returns. Empty boxes keep their state, and nothing
     * changes when all are empty.
     */
    @Override
    public void setEnabled(boolean enabled) {
        int childCount = getChildCount();
        for (int index = childCount - 1; index >= 0; index--) {
            EditText codeView = (EditText) getChildAt(index);
            if (codeView.getText().length() == 1) {
                codeView.setEnabled(enabled);
                codeView.setSelection(1);
                return;
            }
        }
    }

    public void setOnCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnChangeListener {
        void onChanged();
    }

    public interface OnCompleteListener {
        void onComplete(String code);
    }

    /**
     * Returns LinearLayout params so that margins and gravity given in XML match the params used
     * for the boxes.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width == LayoutParams.MATCH_PARENT) {
            width = getScreenWidth();
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        if (childCount > 0) {
            View child = getChildAt(0);
            int childWidth = child.getMeasuredWidth();
            if (width != LayoutParams.WRAP_CONTENT) {
                boxSpacing = (width - childWidth * childCount) / (childCount + 1);
            }
            int childHeight = child.getMeasuredHeight() + verticalMargin * 2;
            setMeasuredDimension(
                    resolveSize(childWidth * childCount + boxSpacing * (1 + childCount), widthMeasureSpec),
                    resolveSize(childHeight, heightMeasureSpec));
        }
    }

    private int getScreenWidth() {

        // Full display width in pixels, taken from the resources' display metrics.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int childWidth = getChildAt(0).getMeasuredWidth();
        int left;
        int width = getMeasuredWidth();
        // Gap between boxes so that the first and last box touch the edges
        int n = (width - childWidth * count) / (count - 1);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every box is made visible on each layout pass.
            child.setVisibility(VISIBLE);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            left = (cWidth + n) * i;
            int top = verticalMargin;
            int right = left + cWidth;
            int bottom = top + cHeight;
            child.layout(left, top, right, bottom);
        }
    }

    /**
     * Replaces the background set in setupBoxes on each existing box; it works at any time after
     * construction because the boxes are built in the constructor.
     */
    public void setEditTextBackground(@DrawableRes int drawableRes) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((EditText) getChildAt(i)).setBackgroundResource(drawableRes);
        }
    }

    private static class CustomSelectionEditText extends AppCompatEditText {
        public CustomSelectionEditText(Context context) {
            super(context);
        }

        public CustomSelectionEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        // Keeps the cursor after the single character of the box
        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            // A collapsed cursor at 0 in a non-empty box moves to 1, and any range selection
            // collapses to position 1, so a new digit is always typed after the existing one.
            if (selStart == selEnd) {
                if (selStart == 0 && getText() != null && getText().length() > 0) {
                    setSelection(1);
                }
            } else {
                setSelection(1);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Logs the key code and event, then applies the default key handling.
            LogUtils.d(keyCode, event);
            return super.onKeyDown(keyCode, event);
        }
    }
}
