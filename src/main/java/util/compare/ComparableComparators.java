package util.compare;

import java.util.Comparator;

/**
 * Comparators over Comparable values.
 */
public final class ComparableComparators {

    /** Orders values by their own compareTo. */
    public static final Comparator NATURAL_ORDER = Comparator.naturalOrder();
}
