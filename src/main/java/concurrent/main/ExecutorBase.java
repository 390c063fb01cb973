package concurrent.main;

/**
 * Base of the app's task dispatchers; mode tells the kind of dispatcher.
 */
public class ExecutorBase {

    protected final int mode;

    public ExecutorBase(int mode) {
        this.mode = mode;
    }
}
