/*
 * Checks where the account entry sends a known user, reading only the intent it starts without
 * opening the next screen. An email goes to the password screen with the email in the intent. A
 * phone number goes to the verify screen for login, along with the calling code of the country set
 * in LoginTestBase.
 */
package club.daltelio.ui.login.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.R;
import club.daltelio.ui.login.LoginTestBase;
import club.daltelio.ui.login.inputpassword.InputPasswordActivity;
import club.daltelio.ui.login.verify.VerifyAction;
import club.daltelio.ui.login.verify.VerifyActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest extends LoginTestBase {

    /** A registered email goes on to the password screen. */
    @Test
    public void emailGoesToThePasswordScreen() {
        backend.addEmailUser("bob@example.com", "pass1234");
        View entry = openAccountEntry(openLogin()).requireView();
        type(entry, R.id.input_view, "bob@example.com");
        click(entry, R.id.btn_continue);

        Intent next = nextStarted();
        assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The email is passed to the password screen under KEY_EMAIL.
        assertEquals("bob@example.com", next.getStringExtra("KEY_EMAIL"));
    }

    /** A registered phone number goes on to the code screen, with the country's calling code. */
    @Test
    public void phoneGoesToTheVerifyScreen() {
        // The number is seeded under calling code 91, which matches the IN country LoginTestBase
        // stores.
        backend.addPhoneUser("91", "9876543210", null);
        View entry = openAccountEntry(openLogin()).requireView();
        type(entry, R.id.input_view, "9876543210");
        // The entry shows the calling code with a plus before continuing.
        assertEquals("+91", text(entry, R.id.tv_code));
        click(entry, R.id.btn_continue);

        Intent next = nextStarted();
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VerifyAction.LOGIN, next.getSerializableExtra("KEY_ACTION"));
        // The verify intent carries the calling code without the plus and the number as a separate
        // extra.
        assertEquals("91", next.getStringExtra("KEY_PHONE_CODE"));
        assertEquals("9876543210", next.getStringExtra("KEY_PHONE_NUM"));
    }
}
