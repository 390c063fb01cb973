/*
 * Gives every guard the same lifecycle. Start and stop log the subclass name and flip the started
 * flag while holding the object's lock, and release simply falls back to stop.
 */
package family.guard;

import android.content.Context;

import app.apkinfo.Logger;

public abstract class BaseGuard implements Guard{
    protected Context context;
    /** Whether the guard of its app runs. */
    protected boolean started;

    @Override
    public synchronized void start() {
        Logger.info("GuardController", getClass().getSimpleName() + " start");
        started = true;
    }

    @Override
    public synchronized void stop() {
        Logger.info("GuardController", getClass().getSimpleName() + " stop");
        started = false;
    }

    @Override
    public void release() {
        // Because stop is synchronized, release also takes the guard's lock before the flag is
        // cleared.
        stop();
    }
}
