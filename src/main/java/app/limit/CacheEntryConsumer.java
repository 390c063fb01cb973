package app.limit;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * For each package name it receives, stores that package's delay for the date in the shared delays
 * map.
 */
public final class CacheEntryConsumer implements Consumer {
    public final Map delays;
    public final String date;
    public final AppLimitCache cache;
    
    public CacheEntryConsumer(final AppLimitCache cache, final String date, final HashMap delays) {
        this.cache = cache;
        this.date = date;
        this.delays = delays;
    }
    
    @Override
    public final void accept(final Object o) {
        AppLimitCache.putDelay(this.cache, this.date, this.delays, (String)o);
    }
}
