package rx.disposables;

import java.util.concurrent.Future;

public final class Disposables {
    /**
     * Constructs a Disposable from the supplied Future and interrupts it if the current unsubscription happens.
     *
     * @param future the Future to wrap, not null
     * @return the Disposable instance
     */
    public static Disposable fromFuture(final Future<?> future) {
        if (future == null) {
            throw new NullPointerException("future is null");
        }
        return new FutureDisposable(future);
    }

    /**
     * Constructs a Disposable instance that calls the given Runnable when unsubscribed.
     * @param unsubscribe the Runnable instance to call on disposal
     * @return the new Disposable instance
     */
    public static Disposable fromRunnable(final Runnable unsubscribe) {
        return new RunnableDisposable(unsubscribe);
    }
}
