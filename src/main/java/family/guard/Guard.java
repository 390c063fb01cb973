/*
 * Lifecycle contract that GuardController drives for each per-package guard: start, stop, and a
 * final release.
 */
package family.guard;

public interface Guard {
    void start();
    void stop();
    void release();
}
