package disabletime;

/** A disabled-time window [start, end) tested at now. */
final class TimeRange {
    private final long start;
    private final long end;
    private final long now;

    private TimeRange(long start, long end, long now) {
        this.start = start;
        this.end = end;
        this.now = now;
    }

    static TimeRange empty() {
        return new TimeRange(0L, 0L, 0L);
    }

    static TimeRange of(long start, long end, long now) {
        return new TimeRange(start, end, now);
    }

    boolean isInRange() {
        return start <= now && now < end;
    }

    /** The time the window was tested at, which listeners are told. */
    long getNotifyTime() {
        return now;
    }

    long getEndTime() {
        return end;
    }

    long getNextStartTime() {
        return start;
    }
}
