/*
 * Runs work on a fixed pool of four background threads, named main_dispatcher_io_0,
 * main_dispatcher_io_1 and so on, or posts it to the main thread through one Handler made on first
 * use.
 */
package concurrent.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a small pool of background threads, or posts them to the main thread.
 */
public final class DefaultExecutor {

    private final AtomicInteger threadId = new AtomicInteger();
    private final ExecutorService background = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r);
        thread.setName("main_dispatcher_io_" + threadId.getAndIncrement());
        return thread;
    });
    /**
     * Volatile, with the double check below, so concurrent first callers create only one Handler
     * and later readers see it fully built.
     */
    private volatile Handler mainHandler;

    public void execute(Runnable runnable) {
        background.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }
}
