/*
 * Builds Kotlin integer progressions: one re-steps an existing range with a positive step, and the
 * other builds a range that excludes its end.
 */
package ranges;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/** @noinspection ALL*/
public final class RangesKt {
    /**
     * A step of zero or below throws IllegalArgumentException. Otherwise the range's first and
     * last are kept and the sign follows the range's own step; for example, 1..10 with step 3
     * becomes a progression from 1 toward 10 by 3.
     */
    public static IntProgression withStep(IntRange range, int step) {
        Intrinsics.checkNotNullParameter(range, "<this>");
        boolean checkStepIsPositive = step > 0;
        Intrinsics.checkNotNullParameter(Integer.valueOf(step), "step");
        if (!checkStepIsPositive) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        int first = range.getFirst();
        int last = range.getLast();
        int i = range.getStep();
        return new IntProgression(first, last, i <= 0 ? -step : step);
    }

    /**
     * Ends at to - 1, so until(0, 5) covers 0 to 4 and until(3, 3) is empty. When to is
     * Integer.MIN_VALUE, the empty range is returned because to - 1 would wrap around to
     * MAX_VALUE.
     */
    public static IntRange until(int from, int to) {
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }
}
