/*
 * Runs Jobs on a bounded thread pool and posts Runnables to a dedicated HandlerThread named
 * GuardHandler. The pool hands tasks straight to threads through a SynchronousQueue. With the
 * DiscardPolicy, a job submitted when every allowed thread is busy is dropped without an error.
 * The handler treats each message's what field as a key into the shared callbacks map.
 */
package guard.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import task.Job;

public final class GuardExecutor
{
  private static HashMap<Integer, Callback> callbacks = new HashMap<>();
  private static final ThreadPoolExecutor executor;
  private static final Handler handler;
  
  static
  {
    HandlerThread handlerThread = new HandlerThread("GuardHandler");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper())
    {
      public final void handleMessage(Message message)
      {
        // Removing the entry means each registered callback fires at most once. A message whose
        // key has no callback is ignored.
        GuardExecutor.Callback callback = (GuardExecutor.Callback)GuardExecutor.getCallbacks().remove(Integer.valueOf(message.what));
        if (callback != null) {
          callback.onComplete();
        }
      }
    };
    int processors = Runtime.getRuntime().availableProcessors();
    // With 8 processors the core size is max(2, min(7, 4)) = 4 and the maximum is 17. With 1
    // processor the core size is max(2, 0) = 2 and the maximum is 3. Idle threads above the core
    // size are kept for 60 seconds.
    executor = new ThreadPoolExecutor(Math.max(2, Math.min(processors - 1, 4)), processors * 2 + 1, 60L, TimeUnit.SECONDS, new SynchronousQueue(), new GuardThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
  }
  
  static HashMap getCallbacks()
  {
    return callbacks;
  }
  
  public static void execute(Job job)
  {
    executor.execute(job);
  }
  
  public static void post(Runnable runnable)
  {
    handler.post(runnable);
  }
  
  public static abstract interface Callback
  {
    public abstract void onComplete();
  }
  
  private static final class GuardThreadFactory
    implements ThreadFactory
  {
    private static final class CountingThread
      extends Thread
    {
      private static final AtomicInteger activeCounter = new AtomicInteger();
      private static final AtomicInteger threadCounter = new AtomicInteger();
      
      public CountingThread(Runnable runnable)
      {
        // Each pool thread gets a name FGThread-N, where N comes from a shared counter starting at
        // 1.
        super(runnable, "FGThread-" + threadCounter.incrementAndGet());
        setUncaughtExceptionHandler(new UncaughtLogger());
      }
      
      public final void run()
      {
        // Counts threads currently running their task, raised before the task runs and lowered
        // after it returns.
        activeCounter.incrementAndGet();
        super.run();
        activeCounter.decrementAndGet();
      }
    }

    public GuardThreadFactory() {}

    public final Thread newThread(Runnable runnable)
    {
      return new CountingThread(runnable);
    }
  }
}
