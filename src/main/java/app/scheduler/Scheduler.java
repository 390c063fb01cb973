/*
 * Tag-keyed delayed-task timers that can be added, queried, removed and cleared.
 */
package app.scheduler;

import app.obdeno.Clearable;

public interface Scheduler extends Clearable {
    void addTimer(String tag, Runnable runnable, long delayMillis);

    boolean hasTimer(String tag);

    void removeTimer(String tag);
}
