/*
 * Logs an uncaught throwable under the FGThread tag together with the failing thread's name.
 */
package guard.thread;

import app.apkinfo.Logger;

final class UncaughtLogger
  implements Thread.UncaughtExceptionHandler
{
  public UncaughtLogger() {}

  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    Logger.logException("FGThread", "ThreadName: " + thread.getName(), throwable);
  }
}
