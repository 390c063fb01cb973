/*
 * Process-wide lazy singleton offering two background paths: one HandlerThread named "appusage",
 * whose looper runs posted work one item at a time, and a fixed pool of four threads for
 * ContextRunnable tasks. The holder idiom creates the instance on the first call to any static
 * method, and class initialization makes that creation thread-safe.
 */
package app.cache;

import android.os.Handler;
import android.os.HandlerThread;

import app.apkinfo.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.ContextRunnable;

public final class AsyncUtil {
    private ExecutorService executor;
    private Handler handler;

    private static final class InstanceHolder {
        static final AsyncUtil instance = new AsyncUtil();
    }

    AsyncUtil() {
        try {
            Logger.debug("AsyncUtil", "<start>");
            HandlerThread handlerThread = new HandlerThread("appusage");
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
        } catch (Exception e) {
            Logger.error("AsyncUtil", "try create handler thread failed ", e);
        }
        this.executor = Executors.newFixedThreadPool(4);
    }

    public static Handler getHandler() {
        return InstanceHolder.instance.handler;
    }

    public static void post(Runnable runnable) {
        InstanceHolder.instance.handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable) {
        // The delay is fixed at 10,000 ms, so callers cannot choose it.
        InstanceHolder.instance.handler.postDelayed(runnable, 10000L);
    }

    public static void execute(ContextRunnable contextRunnable) {
        InstanceHolder.instance.executor.execute(contextRunnable);
    }
}
