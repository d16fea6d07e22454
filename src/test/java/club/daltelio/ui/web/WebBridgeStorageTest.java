/*
 * Checks the handlers that keep values: setCache and getCache round-trip a value by key, while
 * set_local_storage and change_gender write to AppPrefs, where the tests read them back.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.daltelio.baselibrary.utils.AppPrefs;

/**
 * The page's bridge calls that keep values in the app: its cache, its local storage and the chosen gender.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeStorageTest extends WebBridgePage {

    @Test
    public void cacheKeepsWhatThePageSetsAndRefusesABadQuery() {
        assertEquals(0, web.json("setCache", "{\"key\":\"coupon\",\"value\":\"A1\",\"timeout\":60}").get("code").getAsInt());
        JsonObject got = web.json("getCache", "{\"key\":\"coupon\"}");
        assertEquals(0, got.get("code").getAsInt());
        assertEquals("A1", got.get("data").getAsString());
        // A query that is a JSON array instead of an object with key is refused with code 1.
        assertEquals(1, web.json("getCache", "[\"coupon\"]").get("code").getAsInt());
    }

    @Test
    public void localStorageAndGenderAreKept() {
        // The cookie-style string is stored exactly as given, not split into pairs.
        web.call("set_local_storage", "currency=INR; region=IN");
        assertEquals("currency=INR; region=IN", AppPrefs.getInstance().getCookieStorage());

        web.call("change_gender", "female");
        assertEquals("female", AppPrefs.getInstance().getSelectGender());
        // change_gender also raises the update-gender flag besides storing the value.
        assertTrue(AppPrefs.getInstance().isUpdateGender());
    }
}
