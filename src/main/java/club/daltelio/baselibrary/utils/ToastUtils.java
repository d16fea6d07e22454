/*
 * Shows short toasts from any thread: calls on the main thread show at once, and others are posted
 * to a main-looper Handler. Using the application context from Utils.getApp() means no toast holds
 * an activity.
 */
package club.daltelio.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Short toasts on the application context, shown on the main thread whichever thread asks.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final CharSequence message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Toasts need a thread with a looper, so off-main callers go through MAIN, with the
        // message captured and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToastResource(@StringRes int resId) {
        // The string is looked up on the calling thread, then handed to showToast.
        showToast(Utils.getApp().getString(resId));
    }
}
