package club.daltelio.ui.login.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.R;
import club.daltelio.baselibrary.login.LoginSession;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;
import club.daltelio.ui.login.presenter.RegisterFragment;
import club.daltelio.ui.login.setpassword.SetPasswordActivity;
import club.daltelio.ui.login.verify.VerifyActivity;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends LoginTestBase {

    /** Sign up on the index opens the sign-up page. */
    private View openSignUp(LoginActivity login) {
        login.findViewById(R.id.login_index_tv_sign_up).performClick();
        waitUntil(() -> shown(login, SignUpFragment.class) != null);
        View page = shown(login, SignUpFragment.class).requireView();
        ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        return page;
    }

    /** Waits for the code sent to this phone or email and types it in. */
    private void enterSentCode(VerifyActivity verify, String to) {
        waitUntil(() -> backend.lastCode(to) != null);
        enterCode(verify, backend.lastCode(to));
    }

    @Test
    public void phoneSignUpVerifiesTheSentCodeAndLogsIn() {
        LoginActivity login = openLogin();
        View page = openSignUp(login);
        type(page, R.id.input_view, "9123456789");
        click(page, R.id.btn_continue);
        enterSentCode(follow(VerifyActivity.class), "919123456789");
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(backend.account("919123456789"));
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
        // The new account then sets its password.
        assertNotNull(follow(SetPasswordActivity.class).findViewById(R.id.input_view));
    }

    /** The login action on the sign-up page puts the login page in its place, and the sign-up page is let go. */
    @Test
    public void switchingToLoginReplacesTheSignUpPage() {
        LoginActivity login = openLogin();
        openSignUp(login);
        SignUpFragment page = shown(login, SignUpFragment.class);
        click(page.requireView(), R.id.tv_action);
        waitUntil(() -> shown(login, RegisterFragment.class) != null);
        assertFalse(login.getSupportFragmentManager().getFragments().contains(page));
    }

    /** An email sign-up sets a password (checked against the server's rule) and then verifies the email. */
    @Test
    public void emailSignUpSetsAPasswordThenVerifiesTheEmail() {
        LoginActivity login = openLogin();
        View page = openSignUp(login);
        click(page, R.id.tv_toggle);
        type(page, R.id.input_view, "carol@example.com");
        click(page, R.id.btn_continue);

        View setPassword = follow(SetPasswordActivity.class).getWindow().getDecorView();
        type(setPassword, R.id.input_view, "abc");
        click(setPassword, R.id.btn_continue);
        assertEquals(setPassword.getContext().getString(R.string.password_limit), errorOf(setPassword, R.id.input_view));
        type(setPassword, R.id.input_view, "carol2024");
        click(setPassword, R.id.btn_continue);
        enterSentCode(follow(VerifyActivity.class), "carol@example.com");
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("email:carol@example.com", backend.sent.get(0));
        assertEquals("carol2024", backend.account("carol@example.com").password);
    }
}
