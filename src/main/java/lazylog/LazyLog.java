package lazylog;

/**
 * Lazily built log messages.
 */
public final class LazyLog {

    public static int LEVEL;
}
