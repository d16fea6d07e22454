/*
 * Runs a Facebook login end to end in Robolectric. The backend fake is first told which account a
 * given token belongs to, then the login screen's Facebook button is tapped and the started intent
 * is checked to target the SDK's FacebookActivity. The SDK's own result object is built by
 * reflection from the request in that intent and delivered back as the activity result, so the
 * app's real result handling runs. The test then checks the result code, the account the backend
 * recorded and the login type stored in preferences.
 */
package club.daltelio.ui.login.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.LoginTestBase;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends LoginTestBase {

    /** Facebook's login screen answers with a token (played through the SDK's own result); the app logs in with it. */
    @Test
    public void facebookTokenLogsInAgainstTheBackend() throws Exception {
        // The backend maps token "fb-token-1" to user "fb-42" with this email, so the AccessToken
        // built below must use the same two strings or the lookup would not match.
        backend.facebookToken("fb-token-1", "fb-42", "erin@example.com");
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_index_tv_facebook).performClick();
        Intent facebook = nextStarted();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());

        // The request the app packed into the launch intent is reused, so the result answers that
        // exact request.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-42",
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // What FacebookActivity's LoginClient hands back once the user has logged in.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // createTokenResult is not public, so access is opened before it is invoked as a static
        // method with a null receiver.
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivers the answer as if FacebookActivity had returned it, which runs the login
        // screen's own result handling.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, answer);
        // Login continues against the backend after the result arrives, and the screen finishes
        // only once that is done, so the asserts wait on isFinishing.
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("erin@example.com", backend.account("fb-42").email);
        // The stored user info is a JSON string, so a substring check is enough to see that the
        // login type was saved as FACEBOOK.
        assertTrue(AppPrefs.getInstance().getUserInfo().contains("\"loginType\":\"FACEBOOK\""));
    }
}
