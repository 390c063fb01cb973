package concurrent.main;

import android.os.Looper;

import androidx.fragment.app.ExecutorBase;

import java.util.concurrent.Executor;

public final class MainDispatcher extends ExecutorBase
{
  /**
   * Looks up the singleton on every call, so it can be handed out before the instance exists.
   */
  private static final Executor mainExecutor = new Executor()
  {
    public final void execute(Runnable paramAnonymousRunnable)
    {
      MainDispatcher.getInstance().execute(paramAnonymousRunnable);
    }
  };
  /**
   * Volatile is needed for double-checked locking, so other threads see a fully built instance.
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
  
  public final void execute(Runnable paramRunnable)
  {
    this.delegate.execute(paramRunnable);
  }
  
  /**
   * Compares threads directly. It is true only on the main looper's own thread.
   */
  public final boolean isMainThread()
  {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }
  
  public final void postOnMain(Runnable paramRunnable)
  {
    this.delegate.postToMainThread(paramRunnable);
  }
}
