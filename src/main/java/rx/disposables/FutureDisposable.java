/*
 * Disposes by cancelling the wrapped Future with interruption allowed.
 */
package rx.disposables;

import java.util.concurrent.Future;

final class FutureDisposable extends ReferenceDisposable<Future<?>> {
    private static final long serialVersionUID = 6545242830671168775L;

    private final boolean cancelOnDispose;

    FutureDisposable(Future<?> future) {
        super(future);
        cancelOnDispose = true;
    }

    @Override
    protected void onDispose(Future<?> value) {
        // The flag is always true, so a task that is already running is interrupted.
        value.cancel(cancelOnDispose);
    }
}
