/*
 * Holds a set of disposables that can be disposed together. disposed is checked once without the
 * lock as a quick exit, then again under the lock before the set is touched. The set is created
 * lazily on the first add. After dispose, the container stays disposed: add disposes the incoming
 * item at once, and remove or delete return false.
 */
package rx.disposables;

import java.util.ArrayList;
import java.util.List;

import containers.DisposableContainer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    OpenHashSet<Disposable> disposables;
    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        // remove disposes the item only when this container actually held it, while delete takes
        // it out without disposing it.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("Disposable item is null");
        }

        // The volatile read skips the lock once the container has been disposed. The check under
        // the lock covers a dispose that happens in between the two reads.
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            if (set == null) {
                return false;
            }

            boolean removed = set.remove(disposable);
            if (!removed) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean add(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("d is null");
        }

        // Both checks are needed so that an add cannot slip into a set that dispose has already
        // taken away.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }

        // The item is disposed when it is rejected, so it is never left running without an owner.
        disposable.dispose();

        return false;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (!disposed) {
            OpenHashSet<Disposable> set;
            // The set is detached under the lock, but the items are disposed outside it. This
            // means a disposable whose dispose calls back into this container does not run while
            // the lock is held.
            synchronized (this) {
                if (disposed) {
                    return;
                }
                disposed = true;
                set = disposables;
                disposables = null;
            }

            if (set == null) {
                return;
            }

            List<Throwable> errors = null;
            // keys() exposes the hash table's slots, and instanceof also skips the empty null
            // slots.
            for (Object o : set.keys()) {
                if (o instanceof Disposable) {
                    try {
                        ((Disposable)o).dispose();
                    } catch (Throwable ex) {
                        // Fatal errors are rethrown at once. The other errors are collected, so
                        // every item still gets disposed.
                        Exceptions.throwIfFatal(ex);
                        if (errors == null) {
                            errors = new ArrayList<Throwable>();
                        }
                        errors.add(ex);
                    }
                }
            }
            // A single failure is rethrown as it is, or wrapped if it is checked. Two or more
            // failures are combined into a CompositeException.
            if (errors != null) {
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }
}
