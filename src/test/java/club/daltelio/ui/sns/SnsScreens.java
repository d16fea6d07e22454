/*
 * Static helpers shared by the social tests; the class keeps no state of its own. A typical test
 * first calls area() to get a freshly emptied backend seeded with three users. It then calls
 * signIn to set the session cookies and opens screens through the Router with open or controller.
 * After that it waits with await, idle or awaitText and reads the screen with find, row, list and
 * texts. Every waiting helper runs the main looper, and every finder skips views that are not
 * shown, so hidden rows never match or count.
 */
package club.daltelio.ui.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.SnsArea;
import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.host.Backend;

/** What the Social tests share: the backend's social area, a session, opening routed screens, reading them. */
public final class SnsScreens {

    /**
     * Private, so the class is never instantiated.
     */
    private SnsScreens() {
    }

    /** The social area of a freshly emptied backend, with the users Ann (1), Bob (2) and Cid (3). */
    public static SnsArea area() {
        SnsArea area = Backend.start().area(SnsArea.class);
        area.addUser(1, "Ann");
        area.addUser(2, "Bob");
        area.addUser(3, "Cid");
        return area;
    }

    /** Signs the user in the way the login answer leaves the app: its session token and uid as cookies. */
    public static void signIn(SnsArea area, long uid) {
        // The Authorization cookie gets the token that area.signIn returns; r_uid gets the uid as
        // a decimal string.
        CookieHelper.setCookie("Authorization", area.signIn(uid));
        CookieHelper.setCookie("r_uid", String.valueOf(uid));
    }

    /** Opens an app link through the router, as a page of the app would, and starts the screen it routes to. */
    public static <T extends Activity> T open(String link) {
        // The explicit type witness is needed because T cannot be inferred from the link argument.
        return SnsScreens.<T>controller(link).get();
    }

    /** Like open, with the started screen's controller, to take it through its lifecycle. */
    public static <T extends Activity> ActivityController<T> controller(String link) {
        // A plain activity that has been set up serves as the Router's host, giving it an activity
        // to start from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(link, Router.open(host, link));
        // Takes the next queued start; a start left unconsumed by an earlier step would be
        // returned here instead.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the screen through create, start and resume; the controller is returned
            // so callers can drive later lifecycle steps.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds and sets up the activity named by an intent the caller already holds, for example one
     * from started, without going through the Router.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the app started last, checked against the expected screen. */
    public static Intent started(Class<? extends Activity> type) {
        // Consumes the queued intent, so each start can be checked only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Repeatedly idles the main looper and tests the condition, sleeping 10 ms between rounds so
     * background requests can progress. It fails with "timed out" once 10 s have passed; the
     * condition is always tested after an idle, so even one already true returns only after one
     * round.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main thread and the requests it started run for a moment. */
    public static void idle() {
        long until = System.currentTimeMillis() + 300;
        // The condition turns true only after 300 ms, so await idles and sleeps for that whole
        // time; its 10 s limit is never reached.
        await(() -> System.currentTimeMillis() > until);
    }

    /** Runs the main thread's clock forward (animations, delayed posts). */
    public static void idleFor(long millis) {
        // Unlike idle, this advances the looper's clock and runs the posts that fall due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Answers the confirm dialog the app shows last with its positive button. */
    public static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirm dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles afterwards so any request started by the button gets its answer.
        idle();
    }

    /** Taps the confirm choice of the choose popup the app shows last and returns its text. */
    public static String choose() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        TextView confirm = popup.getContentView().findViewById(R.id.tv_confirm);
        // The text is read before the click because the click may dismiss the popup.
        String text = confirm.getText().toString();
        confirm.performClick();
        idle();
        return text;
    }

    /** Taps the view twice quickly with the finger. */
    public static void doubleTap(View view) {
        // The gesture is down at t, up at t+50, down again at t+150 and up at t+200, all at the
        // view's centre; the view must be laid out, or the point is (0, 0).
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The first shown list under the view, or null. */
    public static android.support.v7.widget.RecyclerView list(View view) {
        // A hidden view is skipped together with everything under it; otherwise the search is
        // depth-first and returns the first RecyclerView found.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    public static View row(View root, String text) {
        // Only a shown view with exactly this text matches, and on failure the assertion message
        // lists every shown text.
        View row = find(root, text);
        assertNotNull("'" + text + "' not shown in: " + shown(root), row);
        // Climbs until the parent is a RecyclerView, so the returned view is the list item itself
        // and not a view nested inside it.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Every text shown under the view, joined, for messages and substring checks. */
    public static String shown(View root) {
        // For example, a title and a name would give "Title | Name".
        return String.join(" | ", texts(root));
    }

    /** Waits until a text is shown in the view. */
    public static void awaitText(View root, String text) {
        long deadline = System.currentTimeMillis() + 10_000;
        // Each round idles for 300 ms, so the wait can run about that much past the 10 s deadline
        // before it fails.
        while (find(root, text) == null) {
            assertTrue("'" + text + "' not shown in: " + shown(root), System.currentTimeMillis() < deadline);
            idle();
        }
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Pre-order walk that adds non-empty TextView texts and skips hidden subtrees, so the order
     * follows the view tree.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text is the given one, or null. */
    public static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Requires exact equality of the string form, and the view must be shown, unlike
        // SelectCountryTest.find.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pulls the view down (dy > 0: refresh) or up (dy < 0: load more) with the finger, as a user would. */
    public static void pull(View view, float dy) {
        // Moves from the centre to dy/2 and then to dy within 30 ms, all under one down time; for
        // example, dy = 400 on an 800 px view goes through y 400, 600 and 800.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Only one pass over the looper's queue follows, so a refresh or load-more request may
        // still be pending when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
