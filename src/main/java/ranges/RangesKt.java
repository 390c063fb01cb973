package ranges;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/** @noinspection ALL*/
public final class RangesKt {
    /**
     * Requires a positive step and keeps the receiver's direction. A range with step -1 given step
     * 3 yields step -3.
     */
    public static IntProgression withStep(IntRange $this$step, int step) {
        Intrinsics.checkNotNullParameter($this$step, "<this>");
        boolean checkStepIsPositive = step > 0;
        int step2 = step;
        Intrinsics.checkNotNullParameter(Integer.valueOf(step2), "step");
        if (!checkStepIsPositive) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        int first = $this$step.getFirst();
        int last = $this$step.getLast();
        int i = $this$step.getStep();
        return new IntProgression(first, last, i <= 0 ? -step : step);
    }

    public static IntRange until(int $this$until, int to) {
        // to - 1 would overflow at Integer.MIN_VALUE, so that bound returns IntRange.empty()
        // instead.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange($this$until, to - 1);
    }
}
