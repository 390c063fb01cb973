package app.limit;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * For each package name it receives, stores that package's delay for ownerId in the shared delays
 * map.
 */
public final class CacheEntryConsumer implements Consumer {
    public final Map delays;
    public final String ownerId;
    public final AppLimitCache cache;
    
    public CacheEntryConsumer(final AppLimitCache cache, final String ownerId, final HashMap delays) {
        this.cache = cache;
        this.ownerId = ownerId;
        this.delays = delays;
    }
    
    @Override
    public final void accept(final Object o) {
        AppLimitCache.putDelay(this.cache, this.ownerId, this.delays, (String)o);
    }
}
