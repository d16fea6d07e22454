/*
 * Exercises the phone verification screen reached from the login flow. openVerify registers a
 * phone user in the backend fake, types the number on the account entry page and follows the
 * started intent to VerifyActivity. The tests then watch the backend's list of sent codes, move
 * the clock through the resend countdown and enter codes to check either a completed login or the
 * server's error text.
 */
package club.daltelio.ui.login.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import club.daltelio.R;
import club.daltelio.baselibrary.login.LoginSession;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTest extends LoginTestBase {

    /**
     * Country code 91 joined to the local number typed on the entry page; the backend records each
     * send under this joined form.
     */
    private static final String PHONE = "919876543210";

    private VerifyActivity openVerify(LoginActivity login) {
        backend.addPhoneUser("91", "9876543210", null);
        View entry = openAccountEntry(login).requireView();
        type(entry, R.id.input_view, "9876543210");
        click(entry, R.id.btn_continue);
        return follow(VerifyActivity.class);
    }

    /** The code is sent on opening, the resend waits out the countdown, and a voice call can be asked for. */
    @Test
    public void codeIsSentCountedDownResentAndCalledIn() {
        VerifyActivity verify = openVerify(openLogin());
        TextView sendText = verify.findViewById(R.id.tv_send_code);
        // The first code goes out when the screen opens, so both the first "sms:" record and the
        // 60-second label must appear before the countdown is measured.
        waitUntil(() -> backend.sent.size() == 1 && sendText.getText().toString().endsWith("Resend (60s)"));
        assertEquals("sms:" + PHONE, backend.sent.get(0));
        // After 59 of the 60 seconds, 1 second is left and the label reads "Resend (1s)"; one more
        // second ends the countdown, drops the number and shows the voice option.
        advance(59);
        assertTrue(sendText.getText().toString().endsWith("Resend (1s)"));
        advance(1);
        assertTrue(sendText.getText().toString().endsWith("Resend"));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.voice_layout).getVisibility());

        // The resend action is a ClickableSpan inside the text rather than a listener on the view,
        // so the first span is invoked directly.
        Spanned link = (Spanned) sendText.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(sendText);
        waitUntil(() -> backend.sent.size() == 2 && sendText.getText().toString().endsWith("Resend (60s)"));
        // Lets the second countdown run out before asking for a voice call.
        advance(60);
        verify.findViewById(R.id.tv_get_voice_code).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The voice request goes through the confirmation dialog's positive button, and only then
        // is a third record, "voice:" plus the number, expected.
        waitUntil(() -> backend.sent.size() == 3);
        assertEquals(Arrays.asList("sms:" + PHONE, "sms:" + PHONE, "voice:" + PHONE), backend.sent);
    }

    /** The code that was sent logs the phone in. */
    @Test
    public void sentCodeLogsIn() {
        LoginActivity login = openLogin();
        VerifyActivity verify = openVerify(login);
        // The backend creates the code when it sends it, so the test waits until a code exists for
        // the number before reading it.
        waitUntil(() -> backend.lastCode(PHONE) != null);
        enterCode(verify, backend.lastCode(PHONE));
        waitUntil(login::isFinishing);

        // A correct code finishes both screens: the login screen gets RESULT_OK and the session
        // singleton reports a logged-in user.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(verify.isFinishing());
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
    }

    /** A code other than the one sent shows the server's error on the code screen. */
    @Test
    public void wrongCodeShowsTheServersError() {
        VerifyActivity verify = openVerify(openLogin());
        waitUntil(() -> backend.lastCode(PHONE) != null);
        // Picks whichever of two six-digit strings differs from the sent code, so the entry is
        // always wrong; a sent "000000" gives "111111", and anything else gives "000000".
        String wrong = backend.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        enterCode(verify, wrong);
        TextView error = verify.findViewById(R.id.tv_error);
        // The error label becomes visible only after the server replies, hence the wait.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The verification code is incorrect.", error.getText().toString());
    }
}
