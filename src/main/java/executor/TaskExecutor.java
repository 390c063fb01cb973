package executor;

/**
 * The default method casts this to TaskExecutorImpl, so other implementations fail there.
 */
public interface TaskExecutor {

    /**
     * Executes the given task on the serial executor of {@link TaskExecutorImpl}.
     *
     * @param runnable the runnable to execute
     */
    default void executeTask(Runnable runnable) {
        ((TaskExecutorImpl) this).getSerialExecutor().execute(runnable);
    }
}
