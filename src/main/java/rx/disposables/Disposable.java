package rx.disposables;

/**
 * A resource that can be released once; dispose() releases it.
 */
public interface Disposable {

    void dispose();
}
