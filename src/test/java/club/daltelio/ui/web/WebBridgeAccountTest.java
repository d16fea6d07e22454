/*
 * Calls the page's account bridge methods through web, the inherited handle on a loaded page, and
 * checks each answer's code, with 0 as success and 1 as failure. Calls that need another screen
 * return null at once and answer later through web.answer(), after the test feeds a result to the
 * captured intent with receiveResult. Calls that go to the server are read with web.await(). Login
 * state is read back from the LoginSession, CookieHelper and AppPrefs singletons, so a test that
 * needs no stored user clears it first.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.WebArea;
import club.daltelio.R;
import club.daltelio.baselibrary.login.LoginSession;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.rx.EventBus;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.login.signup.LoginPlaceholder;

/**
 * The page's bridge calls about the user's account: login, the login the page reports, logout, the Facebook
 * and Google tokens (answered through the SDKs' own results) and the captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeAccountTest extends WebBridgePage {

    /**
     * A profile as the page sends it to securityCheck: uid 42, the account shown, and the token
     * tok-42, which the logout test expects the server to receive.
     */
    private static final String PROFILE =
            "{\"userProfileDTO\":{\"uid\":\"42\",\"showAccount\":\"asha@mail.example\",\"authorization\":\"tok-42\"}}";

    @Test
    public void loginOpensTheLoginScreenAndAnswersWhetherTheUserSignedIn() {
        // Null means no answer yet; the answer comes once the login screen returns.
        assertNull(web.call("login", null));
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A cancelled login answers code 1.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, WebPage.parse(web.answer()).get("code").getAsInt());

        web.call("login", null);
        login = shadowOf(page).getNextStartedActivityForResult();
        CookieHelper.setCookie("Authorization", "tok-7"); // what the login screen leaves once signed in
        // With the Authorization cookie set, RESULT_OK answers code 0.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(0, WebPage.parse(web.answer()).get("code").getAsInt());
    }

    @Test
    public void securityCheckKeepsTheLoginThatLastLoginInfoAnswers() {
        // Clears the stored user so getLastLoginInfo starts with nothing to report.
        AppPrefs.getInstance().setUserInfo(null);
        // With no stored login, getLastLoginInfo answers code 1.
        assertEquals(1, web.json("getLastLoginInfo", null).get("code").getAsInt());
        web.call("securityCheck", PROFILE);
        // securityCheck makes the profile the current login and puts its uid into the r_uid
        // cookie.
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
        assertEquals("42", CookieHelper.getCookieValue("r_uid"));
        JsonObject last = web.json("getLastLoginInfo", null);
        assertEquals(0, last.get("code").getAsInt());
        // info is itself a JSON string, so it is parsed a second time to read the uid.
        assertEquals("42", WebPage.parse(last.get("info").getAsString()).get("uid").getAsString());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        // WebArea records the tokens that logout requests send to the server.
        WebArea server = Backend.start().area(WebArea.class);
        web.call("securityCheck", PROFILE);
        web.call("logout", null);
        // Uses await rather than answer, since logout answers only after the server call
        // completes.
        assertEquals(0, WebPage.parse(web.await()).get("code").getAsInt());
        // tok-42 from PROFILE is sent, and exactly once.
        assertEquals(Collections.singletonList("tok-42"), server.loggedOut());
        assertFalse(LoginSession.INSTANCE.isLoggedIn());
    }

    @Test
    public void facebookLogoutEndsTheSessionHere() {
        web.call("securityCheck", PROFILE);
        // Sets a Facebook token so fb_logout has one to clear.
        AccessToken.setCurrentAccessToken(token("fb-token"));
        web.call("fb_logout", null);
        assertNull(AccessToken.getCurrentAccessToken());
        // fb_logout ends the app's session as well as Facebook's.
        assertFalse(LoginSession.INSTANCE.isLoggedIn());
    }

    @Test
    public void facebookTokenComesFromTheFacebookLogin() throws Exception {
        assertNull(web.call("getFacebookToken", null));
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        // getFacebookToken starts FacebookActivity for a result and waits.
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // Facebook's login screen answers with the token it got.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Builds the LoginClient result the Facebook SDK itself would return, by reflection,
        // reusing the request from the intent's bundle so it answers that same request.
        Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token("fb-token")));
        // Put under the extra key the Facebook login fragment reads; the page's result handling
        // passes it on to the SDK.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
        JsonObject answer = WebPage.parse(web.answer());
        assertEquals(0, answer.get("code").getAsInt());
        // The page's answer carries the AccessToken's token string.
        assertEquals("fb-token", answer.get("accessToken").getAsString());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void googleTokenComesFromTheGoogleSignIn() throws Exception {
        assertNull(web.call("getGoogleToken", null));
        // The sign-in intent is only captured here; its target isn't checked.
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();

        // Google's sign-in screen answers with the account it signed in.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"g-token\",\"expirationTime\":\"4102444800\","
                + "\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g-1\"}");
        // The account and a success status go under the extras Google's sign-in result is read
        // from.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        JsonObject answer = WebPage.parse(web.answer());
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals("g-token", answer.get("accessToken").getAsString());
    }

    @Test
    public void googleTokenIsRefusedWithoutPlayServices() {
        // With no PlayServicesInstalled shadow, the call answers 1 at once and shows a guide
        // dialog instead of starting sign-in.
        assertEquals(1, web.json("getGoogleToken", null).get("code").getAsInt());
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the google_service_guide string.
        assertEquals(page.getString(R.string.google_service_guide),
                ((TextView) guide.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void captchaVerifiedReachesTheLoginFlow() {
        List<LoginPlaceholder> verified = new ArrayList<>();
        // The event must arrive during the call itself, before dispose, for the count to be 1.
        Disposable subscription = EventBus.INSTANCE.toObservable(LoginPlaceholder.class).subscribe(verified::add);
        web.call("onCaptchaVerified", "{\"ticket\":\"t1\"}");
        subscription.dispose();
        // Exactly one LoginPlaceholder event for one verified ticket.
        assertEquals(1, verified.size());
    }

    private static AccessToken token(String value) {
        // A Facebook token for the SDK's configured application id, with a fixed user id, the
        // email permission and a fixed source; the remaining fields are null.
        return new AccessToken(value, FacebookSdk.getApplicationId(), "fb-user", Collections.singletonList("email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
    }

    /** The device has Google Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reports SUCCESS for any context.
            return ConnectionResult.SUCCESS;
        }
    }
}
