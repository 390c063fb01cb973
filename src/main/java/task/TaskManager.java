package task;

/**
 * Loaded by ServiceSupplier before it hands out a HandlerScheduler.
 */
public final class TaskManager {
    /** Read only to load this class. */
    public static int initMarker;

    private TaskManager() {
    }
}
