/*
 * Each login test gets a fresh backend, the IN country, empty user info, and a TestScheduler in
 * place of RxJava's computation scheduler, so timers move only when advance is called. Screens
 * opened through open are recorded and torn down by closeScreens after the test. Requests reach
 * the backend on real threads while the main looper is shadowed. So waitUntil alternates draining
 * the looper with short sleeps until its condition holds or ten seconds pass. The small helpers
 * that type, click and enter codes all drain the looper afterwards, so the caller sees their
 * effects at once.
 */
package club.daltelio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.LoginArea;
import club.daltelio.R;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.login.inputpassword.InputPasswordActivity;
import club.daltelio.ui.login.presenter.RegisterFragment;
import club.daltelio.ui.login.views.LoginInputView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * What the login tests share: the backend's account area, the user's country (IN, as chosen at the start), a
 * clock for the countdowns (RxJava's computation scheduler), and the screens the app starts, followed one by
 * one and closed after each test.
 */
public abstract class LoginTestBase {

    /**
     * The running backend; tests read its request count through server().
     */
    protected BackendServer server;
    protected LoginArea backend;
    protected final TestScheduler clock = new TestScheduler();
    /**
     * Every controller opened through open, in opening order, for closeScreens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() {
        server = Backend.start();
        backend = server.area(LoginArea.class);
        AppPrefs.getInstance().setCountry("IN");
        // The app's preferences file stays open from one test to the next (one process): no saved login.
        AppPrefs.getInstance().setUserInfo("");
        // Every request for the computation scheduler gets this same TestScheduler, so work timed
        // on it waits for advance.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                // A screen that fails to pause, stop or destroy does not stop the loop, so the
                // remaining screens still close.
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        // Restores the default scheduler handler so the TestScheduler does not carry into later
        // tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; requests run on real threads meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Wall-clock limit of ten seconds. The condition is checked right after each idle, so one
        // that already holds returns without sleeping.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached");
            }
            try {
                // Gives the request threads time to answer before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void advance(long seconds) {
        // For example, advance(60) fires every computation-scheduler timer due in the next 60
        // virtual seconds, and idle then runs what they posted to the main thread.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible before it
        // is recorded.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** The next activity the app started. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Reading the next started activity also removes it, so the intent is kept in the array
        // the moment it is non-null; another read would give the following one or null.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen the app started, which must be of this type. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        // Fails on an activity of another class before building anything.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    protected LoginActivity openLogin() {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** The shown fragment of this type, or null. */
    protected static <F extends Fragment> F shown(LoginActivity login, Class<F> type) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            // Fragments that are not added or are hidden are passed over, and the first remaining
            // match wins.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Log in on the index opens the account entry. */
    protected static RegisterFragment openAccountEntry(LoginActivity login) {
        login.findViewById(R.id.login_index_tv_login).performClick();
        // The fragment change may not have run yet after the click, so it waits instead of reading
        // at once.
        waitUntil(() -> shown(login, RegisterFragment.class) != null);
        return shown(login, RegisterFragment.class);
    }

    /** Enters an email on the account entry and continues to the password screen. */
    protected InputPasswordActivity openPasswordScreen(LoginActivity login, String email) {
        View entry = openAccountEntry(login).requireView();
        type(entry, R.id.input_view, email);
        click(entry, R.id.btn_continue);
        return follow(InputPasswordActivity.class);
    }

    protected static void type(View root, int inputId, String text) {
        ((LoginInputView) root.findViewById(inputId)).setText(text);
        idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Types a code into the verify screen's boxes, one digit each. */
    protected static void enterCode(Activity verify, String code) {
        ViewGroup boxes = verify.findViewById(R.id.code_input);
        // One box per character: code 1234 puts 1, 2, 3 and 4 into children 0 to 3, so the code
        // must not be longer than the row of boxes.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String errorOf(View root, int inputId) {
        // Reads the tv_tip text inside the given input view, where that input's error appears.
        return text(root.findViewById(inputId), R.id.tv_tip);
    }
}
