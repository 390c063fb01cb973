/*
 * Matches the weak references whose referent is the given listener by identity, so removeListener
 * drops every registration of it.
 */
package disabletime;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

public final class ListenerRemovePredicate implements Predicate {
    public final DisabledTimeListener listener;

    public ListenerRemovePredicate(DisabledTimeListener listener) {
        this.listener = listener;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return ((WeakReference) obj).get() == this.listener;
    }
}
