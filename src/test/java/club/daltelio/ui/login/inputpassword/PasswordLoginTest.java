/*
 * Checks the password screen against the backend with a seeded email user, reached each time
 * through openPasswordScreen. A correct password logs in and closes login, and a wrong one shows
 * the server's message while login stays open. An empty one is rejected on the screen with no
 * request sent. Repeated wrong passwords bring up the picture code, which must be entered for the
 * right password to get through.
 */
package club.daltelio.ui.login.inputpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.R;
import club.daltelio.baselibrary.login.LoginSession;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends LoginTestBase {

    @Test
    public void passwordLogsIn() {
        backend.addEmailUser("bob@example.com", "pass1234");
        LoginActivity login = openLogin();
        InputPasswordActivity password = openPasswordScreen(login, "bob@example.com");
        View screen = password.getWindow().getDecorView();
        type(screen, R.id.input_view, "pass1234");
        click(screen, R.id.btn_continue);
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Success finishes the password screen as well as LoginActivity, and the stored user info
        // keeps the email.
        assertTrue(password.isFinishing());
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
        assertTrue(AppPrefs.getInstance().getUserInfo().contains("\"loginEmail\":\"bob@example.com\""));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        backend.addEmailUser("bob@example.com", "pass1234");
        LoginActivity login = openLogin();
        View screen = openPasswordScreen(login, "bob@example.com").getWindow().getDecorView();
        type(screen, R.id.input_view, "guess123");
        click(screen, R.id.btn_continue);
        // The error only comes after the request thread answers, so the wait is for the tip to
        // become non-empty.
        waitUntil(() -> !errorOf(screen, R.id.input_view).isEmpty());

        assertEquals("Incorrect account or password.", errorOf(screen, R.id.input_view));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPasswordShowsItsOwnErrorAndSendsNothing() {
        backend.addEmailUser("bob@example.com", "pass1234");
        LoginActivity login = openLogin();
        View screen = openPasswordScreen(login, "bob@example.com").getWindow().getDecorView();
        // The count is taken after the screen is open, so any change can only come from the tap.
        int requests = server.server().getRequestCount();
        click(screen, R.id.btn_continue);

        // The screen's own check puts enter_valid_password in the tip, and the unchanged count
        // shows no request was made.
        assertEquals(screen.getContext().getString(R.string.enter_valid_password), errorOf(screen, R.id.input_view));
        assertEquals(requests, server.server().getRequestCount());
    }

    /** After repeated wrong passwords the server asks for the picture code, which then lets the login through. */
    @Test
    public void captchaIsAskedForAfterRepeatedWrongPasswords() {
        backend.addEmailUser("bob@example.com", "pass1234");
        LoginActivity login = openLogin();
        View screen = openPasswordScreen(login, "bob@example.com").getWindow().getDecorView();
        View captcha = screen.findViewById(R.id.image_captcha);
        // At most four wrong tries, stopping as soon as the captcha input shows; each try uses
        // another password, guess120, guess121 and so on.
        for (int attempt = 0; attempt < 4 && captcha.getVisibility() != View.VISIBLE; attempt++) {
            // Looked up on each pass; once the progress bar is no longer visible, that attempt's
            // answer has been handled.
            View progress = screen.findViewById(R.id.progress_bar);
            type(screen, R.id.input_view, "guess12" + attempt);
            click(screen, R.id.btn_continue);
            waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        }
        assertEquals(View.VISIBLE, captcha.getVisibility());
        // Both the backend's code and the drawn image must be there before the code is typed.
        waitUntil(() -> backend.lastCaptchaCode() != null && ((ImageView) captcha.findViewById(R.id.captcha)).getDrawable() != null);

        // image_captcha is itself an input view, so type puts the backend's code into it.
        type(screen, R.id.image_captcha, backend.lastCaptchaCode());
        type(screen, R.id.input_view, "pass1234");
        click(screen, R.id.btn_continue);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
    }
}
