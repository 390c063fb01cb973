package proxy;

/**
 * Base of the typed holders of a system service's binder interface T.
 */
public abstract class ServiceProxy<T> {
}
