package app.obdeno;

/** Something that drops what it holds (a Scheduler its pending timers). */
public interface Clearable {
    void clear();
}
