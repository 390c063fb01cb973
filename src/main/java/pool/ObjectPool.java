package pool;

import java.util.ArrayDeque;

/**
 * A pool of reusable objects: acquire hands out a recycled one or null, recycle takes one back
 * (false when it is already pooled).
 */
public final class ObjectPool<T> {
    private final ArrayDeque<T> pool = new ArrayDeque<>();

    public synchronized T acquire() {
        return pool.poll();
    }

    public synchronized boolean recycle(T item) {
        if (pool.contains(item)) {
            return false;
        }
        return pool.add(item);
    }
}
