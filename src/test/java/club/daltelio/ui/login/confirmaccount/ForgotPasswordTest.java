package club.daltelio.ui.login.confirmaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;
import club.daltelio.ui.login.setpassword.SetPasswordActivity;
import club.daltelio.ui.login.verify.VerifyActivity;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends LoginTestBase {

    private LoginActivity login;

    /** Forgot password for dave's email up to the set-password page, after the emailed code. */
    private View setPasswordPage() {
        backend.addEmailUser("dave@example.com", "oldpass1");
        login = openLogin();
        View password = openPasswordScreen(login, "dave@example.com").getWindow().getDecorView();
        click(password.findViewById(R.id.input_view), R.id.right_layout);

        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        View page = forgot.getWindow().getDecorView();
        assertTrue(text(page, R.id.tv_please).endsWith(" dave@example.com"));
        ForgotPasswordContract.Presenter presenter = (ForgotPasswordContract.Presenter) forgot.getPresenter();
        waitUntil(() -> presenter.getSupportUrl().equals(Backend.url() + "pages/support"));

        click(page, R.id.tv_send_code);
        VerifyActivity verify = follow(VerifyActivity.class);
        waitUntil(() -> backend.lastCode("dave@example.com") != null);
        enterCode(verify, backend.lastCode("dave@example.com"));
        return follow(SetPasswordActivity.class).getWindow().getDecorView();
    }

    /** Forgot password: the email's code gives a reset, the new password is saved and the user is logged in. */
    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        View setPassword = setPasswordPage();
        type(setPassword, R.id.input_view, "newpass2");
        click(setPassword, R.id.btn_continue);
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("newpass2", backend.account("dave@example.com").password);
    }

    /** A new password the server does not answer for is told on the set-password page. */
    @Test
    public void aFailedNewPasswordRequestIsToldOnTheSetPasswordPage() {
        View setPassword = setPasswordPage();
        backend.resetPasswordDown = true;
        type(setPassword, R.id.input_view, "newpass2");
        click(setPassword, R.id.btn_continue);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("503"));
        assertEquals("oldpass1", backend.account("dave@example.com").password);
    }
}
