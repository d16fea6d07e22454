/*
 * Checks RNCache and RNCookie through RnBridge.call, without a page. The cache keeps one string
 * per key, with an optional timeout in seconds. Cookies are set, read, listed and removed for the
 * API host.
 */
package club.daltelio.rn.modules;

import static club.daltelio.rn.RnBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RNCache and RNCookie as the JS side calls them. */
@RunWith(RobolectricTestRunner.class)
public class RnStorageModulesTest {

    @Test
    public void cacheKeepsAValueUntilItIsDeletedOrTimesOut() throws Throwable {
        call("RNCache", "set", "key", "cart", "value", "[1,2]");
        assertEquals("[1,2]", call("RNCache", "get", "key", "cart").getValue());
        call("RNCache", "delete", "key", "cart");
        // After delete, get answers an empty string, while an entry that has timed out answers
        // null, so JS can tell the two apart.
        assertEquals("", call("RNCache", "get", "key", "cart").getValue());

        // With a timeout of 1 second, the 2.1-second sleep leaves a margin past expiry.
        call("RNCache", "set", "key", "banner", "value", "sale", "timeout", 1);
        assertEquals("sale", call("RNCache", "get", "key", "banner").getValue());
        Thread.sleep(2100);
        assertNull(call("RNCache", "get", "key", "banner").getValue());
    }

    @Test
    public void aValueSetAgainWithoutATimeoutOutlivesTheEarlierTimeout() throws Throwable {
        call("RNCache", "set", "key", "city", "value", "Pune", "timeout", 1);
        // Setting the key again without a timeout drops the earlier 1-second expiry, so "Delhi" is
        // still there after the sleep.
        call("RNCache", "set", "key", "city", "value", "Delhi");
        Thread.sleep(2100);
        assertEquals("Delhi", call("RNCache", "get", "key", "city").getValue());
    }

    @Test
    public void cookiesAreSetReadAndExpiredForTheApiHost() throws Throwable {
        call("RNCookie", "set", "key", "utm_source", "value", "push");
        assertEquals("push", call("RNCookie", "get", "key", "utm_source").getValue());
        // getCookies answers the whole cookie string for the host, so only the name=value pair is
        // looked for.
        assertTrue(((String) call("RNCookie", "getCookies").getValue()).contains("utm_source=push"));
        call("RNCookie", "delete", "key", "utm_source");
        assertEquals("", call("RNCookie", "get", "key", "utm_source").getValue());
    }
}
