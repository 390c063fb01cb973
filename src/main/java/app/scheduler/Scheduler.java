package app.scheduler;

import app.obdeno.Clearable;

/**
 * Each timer is named by a string tag, which is later used to query or cancel it.
 */
public interface Scheduler extends Clearable {
    void addTimer(String str, Runnable runnable, long j);

    boolean hasTimer(String str);

    void removeTimer(String str);
}
