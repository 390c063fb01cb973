package obdeno;

/**
 * Something that holds a registration until it is released.
 */
public interface Releasable {
    void release();
}
