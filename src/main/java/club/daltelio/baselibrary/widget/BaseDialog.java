/*
 * A plain Dialog subclass with no behaviour of its own, giving the app one dialog type to build
 * on.
 */
package club.daltelio.baselibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

/**
 * The app's plain dialog; callers set its content and window themselves.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * themeResId picks the dialog's style in place of the default dialog theme.
     */
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
