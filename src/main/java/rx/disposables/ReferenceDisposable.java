/*
 * A disposable whose reference slot holds the resource until dispose. null marks the disposed
 * state, and subclasses supply the cleanup in onDispose.
 */
package rx.disposables;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {
    private static final long serialVersionUID = 6537757548749041217L;

    ReferenceDisposable(T value) {
        // null is rejected because a null slot would look as if the resource had already been
        // disposed.
        if (value == null) {
            throw new NullPointerException("value is null");
        }
        set(value);
    }

    protected abstract void onDispose(T value);

    @Override
    public final void dispose() {
        // The plain get skips the atomic write once the resource is disposed. getAndSet then lets
        // exactly one of several racing callers see the non-null value, so onDispose runs at most
        // once.
        if (get() != null) {
            T original = getAndSet(null);
            if (original != null) {
                onDispose(original);
            }
        }
    }
}
