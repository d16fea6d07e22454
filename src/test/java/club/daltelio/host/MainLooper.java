/*
 * Helpers that drive Robolectric's main looper. idle advances its clock by 50 ms. await checks a
 * condition between idles until 30 s of real time have passed. texts flattens the visible TextView
 * texts of a view tree into one string that tests can compare.
 */
package club.daltelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The main thread as a device runs it: posts, frames (layout) and waits for work on background threads. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs what is due on the main thread and the next frames, so new views are measured and laid out. */
    public static void idle() {
        // Advancing the clock, and not only running what is already due, also runs delayed posts
        // and frame callbacks that fall within the next 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits (up to 30 s) until done holds, running the main thread meanwhile. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time. Each round advances the looper by 50 ms and sleeps 20
        // ms of real time, which gives background threads time to progress.
        long deadline = System.currentTimeMillis() + 30_000;
        // Idles once before the first check, so posts that are already queued can settle the
        // condition.
        idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The texts of a view and all views below it, in layout order, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only a TextView's own visibility is checked, so the children of a hidden ViewGroup are
        // still visited. For a title and a button, the result reads "Title|Buy|", with a trailing
        // separator.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
