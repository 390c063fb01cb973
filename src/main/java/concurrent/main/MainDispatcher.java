/*
 * Lazily creates one MainDispatcher and forwards work to a DefaultExecutor. The static Executor
 * from getMainExecutor looks up the singleton on each call, so handing it out does not create the
 * instance. Only the first execute call does.
 */
package concurrent.main;

import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainDispatcher extends ExecutorBase
{
  private static final Executor mainExecutor = new Executor()
  {
    public final void execute(Runnable runnable)
    {
      MainDispatcher.getInstance().execute(runnable);
    }
  };
  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully constructed
   * instance to other threads.
   */
  private static volatile MainDispatcher instance;
  private DefaultExecutor delegate = new DefaultExecutor();
  
  private MainDispatcher()
  {
    super(0);
  }
  
  public static Executor getMainExecutor()
  {
    return mainExecutor;
  }
  
  public static MainDispatcher getInstance()
  {
    if (instance != null) {
      return instance;
    }
    synchronized (MainDispatcher.class)
    {
      if (instance == null) {
        instance = new MainDispatcher();
      }
    }
    return instance;
  }
  
  public final void execute(Runnable runnable)
  {
    this.delegate.execute(runnable);
  }
  
  public final boolean isMainThread()
  {
    // Compares the main Looper's thread with the calling thread.
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }
  
  public final void postOnMain(Runnable runnable)
  {
    this.delegate.postToMainThread(runnable);
  }
}
