/*
 * Tests two ways into login. In one, LoginRouter opens the login activity for another page and a
 * Google sign-in is reported back through the router's callback. In the other, a stored login
 * opens the recent-user page, which leads on to the password screen. LoginTestBase supplies the
 * backend, the opened screens and the waiting on real request threads. The calling page gets the
 * login's result by hand through receiveResult.
 */
package club.daltelio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.R;
import club.daltelio.baselibrary.login.LoginSession;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.system.LoginRouter;
import club.daltelio.ui.debug.InputContentActivity;
import club.daltelio.ui.login.index.LoginIndexFragment;
import club.daltelio.ui.login.inputpassword.InputPasswordActivity;
import club.daltelio.ui.login.loginmethod.RecentUserLoginFragment;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest extends LoginTestBase {

    /** A page opens /login through LoginRouter; Google's answer logs in, and the page is told so. */
    @Test
    public void loginRouterOpensTheIndexAndGoogleLoginIsReported() throws Exception {
        // The backend is told to accept this id token for Google id g-7 and the email, and the
        // account built below carries the same values.
        backend.googleToken("google-id-token", "g-7", "frank@example.com");
        Activity page = open(InputContentActivity.class, null);
        // A one-slot array, so the lambda can record what the callback got; null means the
        // callback never ran.
        Boolean[] loggedIn = {null};
        // Asks for the login url with a redirect to /cart. The callback returns Unit because it is
        // a Kotlin function type.
        LoginRouter.INSTANCE.openLoginPage(page, DeepLinks.INSTANCE.loginUrl() + "?redirect=/cart", ok -> {
            loggedIn[0] = ok;
            return Unit.INSTANCE;
        });
        // The router starts LoginActivity; the test builds it from the captured intent and checks
        // that the index fragment shows first.
        Intent started = nextStarted();
        LoginActivity login = open(LoginActivity.class, started);
        assertNotNull(shown(login, LoginIndexFragment.class));

        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-7\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"frank@example.com\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-7\","
                + "\"grantedScopes\":[\"email\"]}");
        // Delivers the sign-in result straight to the login activity. waitUntil then lets the
        // backend call finish on its own thread.
        login.onActivityResult(99, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The relative redirect /cart comes back as the backend url followed by cart.
        assertEquals(Backend.url() + "cart", shadowOf(login).getResultIntent().getStringExtra("redirect_url"));
        assertNotNull(backend.account("g-7"));
        // The saved user info records that the login used Google.
        assertTrue(AppPrefs.getInstance().getUserInfo().contains("\"loginType\":\"GOOGLE\""));
        // Feeds the login's result to the calling page, which is what runs the router's callback
        // with true.
        shadowOf(page).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
        assertEquals(Boolean.TRUE, loggedIn[0]);
    }

    /** A saved login opens the recent-user page, whose login button leads to the password. */
    @Test
    public void savedLoginOpensRecentUserLogin() {
        backend.addEmailUser("alice@example.com", "secret12");
        // Stored user info with an email and EMAIL type is what sends LoginActivity to the
        // recent-user page instead of the index.
        AppPrefs.getInstance().setUserInfo("{\"loginEmail\":\"alice@example.com\",\"loginType\":\"EMAIL\"}");
        LoginActivity login = openLogin();
        View recent = shown(login, RecentUserLoginFragment.class).requireView();
        // The page shows the email masked, keeping the first and last letters of the name, while
        // the password screen gets it in full.
        assertEquals("a***e@example.com", text(recent, R.id.tv_account));

        click(recent, R.id.tv_login);
        InputPasswordActivity password = follow(InputPasswordActivity.class);
        View screen = password.getWindow().getDecorView();
        assertEquals("alice@example.com", text(screen, R.id.tv_account));
        type(screen, R.id.input_view, "secret12");
        click(screen, R.id.btn_continue);
        waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(password.isFinishing());
        assertTrue(LoginSession.INSTANCE.isLoggedIn());
        // The Authorization cookie the login set must be a session the backend issued.
        assertTrue(backend.hasSession(CookieHelper.getCookieValue("Authorization")));
    }
}
