package util.compare;

import java.util.Comparator;

public final class NullSafeComparators {
    /**
     * A null sorts before any value. The same reference, including two nulls, compares as equal.
     */
    public static int compareNullsFirst(Comparable t, Comparable t2) {
        if (t == t2) {
            return 0;
        }
        if (t == null) {
            return -1;
        }
        if (t2 == null) {
            return 1;
        }
        return t.compareTo(t2);
    }

    public static Comparator naturalOrder() {
        return ComparableComparators.NATURAL_ORDER;
    }
}
