package task;

/** A task that GuardExecutor runs on its pool. */
public interface Job extends Runnable {
}
