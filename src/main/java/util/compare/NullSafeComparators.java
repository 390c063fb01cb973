/*
 * Comparison helpers in which null sorts before any non-null value; for example,
 * compareNullsFirst(null, "a") is -1 and compareNullsFirst(null, null) is 0.
 */
package util.compare;

import java.util.Comparator;

public final class NullSafeComparators {
    public static int compareNullsFirst(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    public static Comparator naturalOrder() {
        return ComparableComparators.NATURAL_ORDER;
    }
}
