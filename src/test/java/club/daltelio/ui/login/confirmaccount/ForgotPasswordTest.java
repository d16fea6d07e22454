/*
 * Walks the forgot-password path that starts on the password screen. The input's right_layout
 * opens the forgot page, which shows the email and loads the support url. Sending a code opens the
 * verify screen, and the test types in the code the backend recorded. The set-password screen then
 * saves a new password, and the login finishes with RESULT_OK.
 */
package club.daltelio.ui.login.confirmaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;
import club.daltelio.ui.login.setpassword.SetPasswordActivity;
import club.daltelio.ui.login.verify.VerifyActivity;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends LoginTestBase {

    /** Forgot password: the email's code gives a reset, the new password is saved and the user is logged in. */
    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        backend.addEmailUser("dave@example.com", "oldpass1");
        LoginActivity login = openLogin();
        View password = openPasswordScreen(login, "dave@example.com").getWindow().getDecorView();
        // Taps right_layout inside the password input, which leads to ForgotPasswordActivity.
        click(password.findViewById(R.id.input_view), R.id.right_layout);

        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        View page = forgot.getWindow().getDecorView();
        // The prompt ends with the email carried over from the password screen.
        assertTrue(text(page, R.id.tv_please).endsWith(" dave@example.com"));
        ForgotPasswordContract.Presenter presenter = (ForgotPasswordContract.Presenter) forgot.getPresenter();
        // Waits until the presenter's support url is the backend's pages/support before tapping
        // anything.
        waitUntil(() -> presenter.getSupportUrl().equals(Backend.url() + "pages/support"));

        click(page, R.id.tv_send_code);
        VerifyActivity verify = follow(VerifyActivity.class);
        // The code is sent by a request on another thread, so the test waits until the backend has
        // recorded it.
        waitUntil(() -> backend.lastCode("dave@example.com") != null);
        enterCode(verify, backend.lastCode("dave@example.com"));

        View setPassword = follow(SetPasswordActivity.class).getWindow().getDecorView();
        type(setPassword, R.id.input_view, "newpass2");
        click(setPassword, R.id.btn_continue);
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The backend account now holds the new password.
        assertEquals("newpass2", backend.account("dave@example.com").password);
    }
}
