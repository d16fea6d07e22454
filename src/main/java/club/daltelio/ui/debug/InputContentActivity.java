/*
 * A screen with a single text field for editing one value, which it returns to the caller. Callers
 * open it through start or startWithHint, which put title, content and optionally hint into the
 * intent. readIntentExtras copies those into fields, and onPostInit fills the title bar and the
 * field from them. The save button checks the text against an optional regex extra and returns it
 * under "content".
 */
package club.daltelio.ui.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.widget.CustomTitleLinearLayout;

import com.blankj.utilcode.util.KeyboardUtils;

public class InputContentActivity extends BaseActivity {

    private String title;
    private String regex;
    private EditText inputField;
    private String content;
    private String hint;

    /**
     * Title and content start as empty strings, but readIntentExtras replaces them and can leave
     * them null.
     */
    public InputContentActivity() {
        this.title = "";
        this.content = "";
    }

    /**
     * When the context is not an Activity, the screen opens in a new task with plain
     * startActivity, so requestCode is ignored and no result comes back.
     */
    public static void start(Context contexxt, String title, String content, int requestCode) {
        final Intent intent = new Intent();
        intent.setClass(contexxt, InputContentActivity.class);
        if (!(contexxt instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        if (contexxt instanceof Activity) {
            ((Activity) contexxt).startActivityForResult(intent, requestCode);
        } else {
            contexxt.startActivity(intent);
        }
    }

    /**
     * Works like start but also passes a hint, which onPostInit shows only when it is not empty.
     */
    public static void startWithHint(Context context, String title, String content, String hint, int requestCode) {
        final Intent intent = new Intent();
        intent.setClass(context, InputContentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("hint", hint);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_content;
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // getStringExtra gives null for a missing key, so these fields can be null, and onPostInit
        // checks each one before use.
        this.title = this.getIntent().getStringExtra("title");
        this.hint = this.getIntent().getStringExtra("hint");
        this.content = this.getIntent().getStringExtra("content");
        // No starter here sets "regex", so validation runs only when the caller's intent carries
        // it.
        this.regex = this.getIntent().getStringExtra("regex");
    }

    @Override
    public void onPostInit() {
        final CustomTitleLinearLayout ctl = (CustomTitleLinearLayout) this.findViewById(R.id.input_content_ctl_title);
        ctl.setRightView(R.layout.edit_introduce_save);
        ctl.setRightVisible(true);
        this.inputField = (EditText) this.findViewById(R.id.input_content_edt_content);
        ctl.setListener(new CustomTitleLinearLayout.TitleClickListener() {
            @Override
            public void onBackClicked() {
                KeyboardUtils.hideSoftInput(InputContentActivity.this);
                InputContentActivity.this.finish();
            }

            @Override
            public void onRightClicked() {
                super.onRightClicked();
                InputContentActivity.this.saveContent();
            }
        });
        if (StringUtils.isNotEmpty(this.title)) {
            ctl.setTitleCenter(this.title);
        }
        if (StringUtils.isNotEmpty(this.content)) {
            this.inputField.setText(this.content);
            // The cursor goes to the end of the prefilled text, so content "abc" puts it at index
            // 3.
            this.inputField.setSelection(this.content.length());
        }
        if (StringUtils.isNotEmpty(this.hint)) {
            this.inputField.setHint(this.hint);
        }
    }

    private void saveContent() {
        final String value = this.inputField.getText().toString();
        // When a regex is present and does not match, the screen stays open with a toast and sends
        // no result.
        if (StringUtils.isNotEmpty(this.regex) && !StringUtils.matches(this.regex, value)) {
            ToastUtils.showToast("Please enter a valid string ");
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        final Intent intent = new Intent();
        intent.putExtra("content", value);
        // -1 is Activity.RESULT_OK, and the entered text comes back under the same "content" key
        // used for input.
        this.setResult(-1, intent);
        this.finish();
    }

    @Override
    protected boolean shouldUseStatusBarLayout() {
        return false;
    }
}
