/*
 * Tests MemoryCache.create. A value loaded through the Source is kept and returned without a
 * second load. A cache built over another asks the inner one first. A null from the source fails
 * with NullPointerException and leaves nothing stored.
 */
package io.tools.data.remote.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MemoryCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsOnceFromTheFallbackAndKeepsTheValue() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        MemoryCache<String> cache = new MemoryCache<>();
        // Each load gives new text ("value 1", then "value 2"), so an equal second answer and a
        // count of 1 show there was no second load.
        Source<String> source = c -> "value " + loads.incrementAndGet();

        assertEquals("value 1", cache.create(context, source));
        assertEquals("value 1", cache.create(context, source));
        assertEquals(1, loads.get());
    }

    @Test
    public void aChainedLoaderComesBeforeTheFallback() throws Exception {
        MemoryCache<String> inner = new MemoryCache<>();
        MemoryCache<String> outer = new MemoryCache<>(inner);
        String value = outer.create(context, c -> "from source");

        // The inner cache already holds the outer's value, so the outer's load went through it and
        // was kept there; neither "other" source is used.
        assertSame(value, inner.create(context, c -> "other"));
        assertSame(value, outer.create(context, c -> "other"));
    }

    @Test
    public void aNullValueIsRejectedAndLoadedAgainNextTime() throws Exception {
        MemoryCache<String> cache = new MemoryCache<>();
        try {
            cache.create(context, c -> null);
            fail();
        } catch (NullPointerException expected) {
        }
        // Loading again here shows that the rejected null was not cached.
        assertEquals("later", cache.create(context, c -> "later"));
    }
}
