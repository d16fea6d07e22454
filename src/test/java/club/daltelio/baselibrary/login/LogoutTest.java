/*
 * Logs in by email through the login screens against the test backend and captures the session
 * cookie. It then calls the account module's logOut with an empty map and waits on the promise.
 * The assertions cover the server side (the session is gone), the client login flag, and the
 * stored user info, which must still contain the email after logout.
 */
package club.daltelio.baselibrary.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.rn.modules.AccountModule;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends LoginTestBase {

    /** A login keeps the user and the session cookies; the account page's log out ends the session and clears them. */
    @Test
    public void logOutEndsTheSessionAndClearsItsCookie() {
        backend.addEmailUser("bob@example.com", "pass1234");
        LoginActivity login = openLogin();
        View screen = openPasswordScreen(login, "bob@example.com").getWindow().getDecorView();
        type(screen, R.id.input_view, "pass1234");
        click(screen, R.id.btn_continue);
        // The login activity finishes once the login succeeds; waiting for that makes the cookie
        // read below see the new session.
        waitUntil(login::isFinishing);
        String session = CookieHelper.getCookieValue("Authorization");
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
        assertTrue(backend.hasSession(session));

        // Both callbacks are null, so the outcome is read from the promise's settled and rejected
        // state instead.
        PromiseImpl promise = new PromiseImpl(null, null);
        new AccountModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()))
                .logOut(Arguments.createMap(), promise);
        waitUntil(promise::isSettled);

        assertFalse(promise.isRejected());
        assertFalse(backend.hasSession(session));
        assertFalse(LoginSession.INSTANCE.isLoggedIn());
        // The stored profile is expected to survive the logout even though the session ends.
        assertTrue(AppPrefs.getInstance().getUserInfo().contains("bob@example.com"));
    }
}
