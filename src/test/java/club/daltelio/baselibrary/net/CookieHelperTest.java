/*
 * Each test starts the backend first, then drives CookieHelper's static methods and reads values
 * back. The tests cover quote stripping, the zero fallbacks, the new-customer flag, restoring
 * cookies from a JSON map kept in AppPrefs, and values that contain '='.
 */
package club.daltelio.baselibrary.net;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void theUidIsReadWithoutQuotesAndMissingOrBadIdsAreZero() {
        // Before any uid cookie is set, the uid reads as the string "0".
        assertEquals("0", CookieHelper.getUid());
        CookieHelper.setCookie("uid", "\"12\"");
        CookieHelper.setCookie("r_uid", "abc");

        assertEquals("12", CookieHelper.getUid());
        // The non-numeric referral uid reads back as the number 0 instead of failing.
        assertEquals(0, CookieHelper.getReferralUid());
    }

    @Test
    public void onlyTheFirstLaunchCountsAsANewCustomer() {
        CookieHelper.setNewCustomer();
        assertEquals("yes", CookieHelper.isNewCustomer());

        // The first call marks the customer as new; a second call flips the answer to "no".
        CookieHelper.setNewCustomer();
        assertEquals("no", CookieHelper.isNewCustomer());
    }

    @Test
    public void cookiesKeptInThePreferencesAreRestoredIntoTheStore() {
        AppPrefs.getInstance().setCookieStorage("{\"utm_source\":\"push\",\"channel\":\"site\"}");

        // The JSON object's keys become cookie names and its values their values.
        CookieHelper.syncLocalCookies();

        assertEquals("push", CookieHelper.getCookieValue("utm_source"));
        assertEquals("site", CookieHelper.getCookieValue("channel"));
    }

    @Test
    public void aValueHoldingEqualsSignsIsReadWhole() {
        // The value ends in two '=' signs, so splitting a cookie header at every '=' would cut it
        // short; it must come back whole, and the cookie set next must stay separate.
        CookieHelper.setCookie("jwt", "dG9rZW4tMQ==");
        CookieHelper.setCookie("channel", "site");

        assertEquals("dG9rZW4tMQ==", CookieHelper.getCookieValue("jwt"));
        assertEquals("site", CookieHelper.getCookieValue("channel"));
    }
}
