package lazylog;

/**
 * A log message built only when it is logged.
 */
public interface ErrorSupplier {

    String get();
}
