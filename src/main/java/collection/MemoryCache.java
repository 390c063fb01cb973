package collection;

import android.util.LruCache;

/**
 * An in-memory cache that keeps at most maxSize entries, dropping the least recently used.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }
}
