/*
 * Thread factory that names every thread it creates "MediaWatcher" and sets nothing else.
 */
package app.limit;

import java.util.concurrent.ThreadFactory;

public final class MediaWatcherThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "MediaWatcher");
    }
}
