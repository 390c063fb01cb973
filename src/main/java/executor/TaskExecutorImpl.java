/*
 * Provides two executors: one that posts tasks to the main thread's Handler, and a serial executor
 * built on the supplied ExecutorService. TaskExecutor.executeTask casts to this class and sends
 * work to the serial executor.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.work.impl.utils.SerialExecutorImpl;

public final class TaskExecutorImpl implements TaskExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SerialExecutorImpl serialExecutor;
    /**
     * Each task is posted to the main looper's queue, so it runs later on the main thread, even
     * when execute is called from the main thread itself.
     */
    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public final void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    };

    public TaskExecutorImpl(ExecutorService providedExecutor) {
        super();
        this.serialExecutor = new SerialExecutorImpl(providedExecutor);
    }

    public final Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public final SerialExecutorImpl getSerialExecutor() {
        return this.serialExecutor;
    }
}
