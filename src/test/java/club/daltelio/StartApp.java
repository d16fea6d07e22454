/*
 * Drives the app by hand inside one Robolectric test. start takes the launcher intent from the
 * package manager; follow builds each activity the app asks for and prints it; next advances the
 * main looper in steps until the app starts another activity or gives up. The screens list is
 * never cleared, so the second start's first step is compared against the last screen of the
 * first.
 */
package club.daltelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;

/**
 * The start command (README): runs the program as Android would, under Robolectric. It starts the backend
 * stand-in, points the app's host setting at it, launches the manifest's MAIN/LAUNCHER activity, follows
 * each activity that is started (an intent for the singleTop activity on top goes to its onNewIntent), and
 * prints every screen it reaches. The first start ends on the first-run screen; there the user picks a
 * language and a gender. The process then ends and the program is started a second time. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built so far, in the order opened; the last one is treated as the top
     * screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Started before any activity is created and before the host setting below is written.
        Backend.start();
        // the React Native bundle service through the debug panel's Local environment, which asks that host
        AppPrefs.getInstance().setRnNativeEnvironment("Local");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is used; without a launcher activity in the manifest, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        System.out.println("==== first start");
        // A copy is passed so the untouched launcher intent can be reused for the second start.
        follow(new Intent(intent));
        // The last screen reached is taken to be the first-run screen; the clicks below throw a
        // NullPointerException if it lacks any of these views.
        Activity setup = screens.get(screens.size() - 1).get();
        // Tapped in order: a language, a gender, then continue.
        for (int id : new int[] {R.id.en_select, R.id.female_select, R.id.btn_continue}) {
            System.out.println("== the user taps " + app.getResources().getResourceEntryName(id));
            setup.findViewById(id).performClick();
        }
        // null makes follow wait for whatever activity the continue tap starts.
        follow(null);
        for (ActivityController<? extends Activity> screen : screens) {
            // Ends every activity of the first start, in the order they were opened, before the
            // second start.
            screen.pause().stop().destroy();
        }
        System.out.println("==== second start");
        follow(new Intent(intent));
    }

    /** Starts the intent (null: the next one the app starts) and each one started after it. */
    private void follow(Intent intent) throws Exception {
        // At most 10 activities per call; the loop also stops when no intent was passed and next
        // finds none. Example: follow(null) with nothing started waits up to 50 × 200 ms = 10 s
        // inside next, then returns.
        for (int count = 0; count < 10 && (intent != null || (intent = next()) != null); count++) {
            ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // Mirrors singleTop: the intent is delivered to the top screen only when that screen
            // is of the same class and not finishing; otherwise a new activity is built.
            if (top != null && !top.get().isFinishing() && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    && top.get().getClass().getName().equals(info.name)) {
                top.newIntent(intent);
            } else {
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                // setup runs create, start, postCreate, resume and visible, so the screen is fully
                // shown before it is printed.
                screens.add(top = Robolectric.buildActivity(type, intent).setup());
            }
            // The next intent is fetched before printing; that idles the looper, so the printout
            // shows the screen after its pending work and with its finishing state.
            intent = next();
            print(top.get());
        }
    }

    private Intent next() {
        Intent intent = null;
        for (int wait = 0; wait < 50 && intent == null; wait++) {
            // Each wait advances the paused main looper by 200 ms, running posted tasks and any
            // delayed ones that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        texts(activity.getWindow().getDecorView(), "   ");
    }

    private static void texts(View view, String indent) {
        // isShown is false if this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text is printed, and every level uses the same indent, so the output is
        // flat.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
