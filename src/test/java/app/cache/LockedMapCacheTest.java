/*
 * Checks that LockedMapCache runs the loader once per key while its entry lives, and on every call
 * when the time-to-live is negative.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LockedMapCacheTest {
    @Test
    public void loadsOncePerKeyWithinTtlAndAlwaysWithNegativeTtl() {
        AtomicInteger loads = new AtomicInteger();
        LockedMapCache<String, String> cache = new LockedMapCache<>("t", 60_000L);
        assertEquals("a1", cache.getOrLoad("a", k -> k + loads.incrementAndGet()));
        // The second call within the 60_000 ms lifetime returns the cached a1 without loading
        // again.
        assertEquals("a1", cache.getOrLoad("a", k -> k + loads.incrementAndGet()));
        assertEquals(1, loads.get());

        // With a negative TTL both calls run the loader, taking the count from 1 to 3.
        LockedMapCache<String, String> noCache = new LockedMapCache<>("n", -5L);
        noCache.getOrLoad("b", k -> k + loads.incrementAndGet());
        noCache.getOrLoad("b", k -> k + loads.incrementAndGet());
        assertEquals(3, loads.get());
    }
}
