package task;

/** A job for GuardExecutor's pool. */
public interface Job extends Runnable {
}
